/*
 * Tests LocalTranslateModel in both modes: start delivers through ICallback, and startSynch
 * returns the reply directly. With a verified licence, langId 0 to 2 yields the text with the
 * target language tag in front. A pair without an offline model, or a refused licence, reports
 * errors, and startSynch then returns null.
 */
package com.fenrorex.model.ai.local.translate

import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.translate.ICallback
import com.fenrorex.model.ai.translate.TranslateReply
import com.fenrorex.model.ai.waitFor
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalTranslateModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val replies = mutableListOf<TranslateReply?>()
    private val errors = mutableListOf<Int>()
    private val callback = object : ICallback {
        override fun onResult(reply: TranslateReply?) { replies.add(reply) }
        override fun onError(error: Int, session: Int) { errors.add(error) }
    }

    /**
     * Session 7 and the text 你好 are fixed; only the language pair varies.
     */
    private fun model(src: Int, dst: Int) = LocalTranslateModel.creator(context).session(7).srcLangId(src)
            .dstLangId(dst).text("你好").callback(callback).build()

    @After
    fun release() = LocalTranslateModel.release()

    @Test
    fun translatesAsyncAndSync() {
        licence(context, 0)
        assertTrue(model(0, 2).start())
        waitFor { replies.isNotEmpty() }
        // The translation is the source text with the target tag [en-US] in front, and the source
        // text is kept alongside.
        val expected = TranslateReply(7, 0, 2, "[en-US] 你好", "你好")
        assertEquals(listOf(expected), replies)
        // startSynch returns an equal reply without going through the callback.
        assertEquals(expected, model(0, 2).startSynch())
        assertEquals(emptyList<Int>(), errors)
    }

    @Test
    fun unknownOfflineLanguageAndRefusalReachOnError() {
        licence(context, 0)
        model(0, 1).start()
        // Pair 0→1 fails at once with 58001, checked before any wait.
        assertEquals(listOf(58001), errors)
        // The synchronous 1→2 failure returns null and adds no error, as the final count shows.
        assertNull(model(1, 2).startSynch())

        licence(context, -1)
        model(0, 2).start()
        waitFor { errors.size == 2 }
        // Under refusal startSynch returns null and also reports 1005, the third entry below.
        assertNull(model(0, 2).startSynch())
        assertEquals(listOf(58001, 1005, 1005), errors)
        assertEquals(emptyList<TranslateReply?>(), replies)
    }
}
