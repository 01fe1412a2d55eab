/*
 * Checks TranslateModel's asynchronous start, its blocking startSynch and its input validation.
 * Each callback's result or error pair is queued, and next takes it with a ten-second wait. The
 * expected replies show the target's locale tag put before the source text: "[ja-JP]" for target 1
 * and "[en-US]" for target 2. TranslateModel is released before and after each test.
 */
package com.fenrorex.model.ai.translate

import com.fenrorex.model.ai.licence
import java.security.InvalidParameterException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranslateModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<Any>()

    private val callback = object : ICallback {
        // A null reply is queued as the string "null", because LinkedBlockingQueue refuses null
        // elements.
        override fun onResult(reply: TranslateReply?) { events.add(reply ?: "null") }
        override fun onError(error: Int, session: Int) { events.add(error to session) }
    }

    @Before
    fun setUp() = TranslateModel.release()

    @After
    fun tearDown() = TranslateModel.release()

    private fun next() = events.poll(10, TimeUnit.SECONDS)

    @Test
    fun translatesAsynchronouslyAndSynchronously() {
        licence(context, 0)
        val model = TranslateModel.creator(context).session(4).srcLangId(0).dstLangId(1).text("你好").callback(callback).build()
        model.start()
        val reply = TranslateReply(4, 0, 1, "[ja-JP] 你好", "你好")
        assertEquals(reply, next())
        // The blocking call must return the same reply the callback delivered.
        assertEquals(reply, model.startSynch())
    }

    @Test
    fun buildsOcrOnlyLanguagesAndRefusesUnknownOnes() {
        licence(context, 0)
        // Korean has no language entry: it is built from its OCR config
        val property = TranslateModel.creator(context).session(5).srcLangId(3).dstLangId(2).text("a").callback(callback)
        assertEquals(TranslateReply(5, 3, 2, "[en-US] a", "a"), property.build().startSynch())
        // An unknown target language still builds. The failure, 58001, comes through onError
        // together with the session.
        property.dstLangId(9).build().start()
        assertEquals(58001 to 5, next())
    }

    @Test
    fun rejectsMissingLanguageOrTextAndReportsTheRefusedLicence() {
        val property = TranslateModel.creator(context).session(6).text("a").callback(callback)
        // No source language is set yet, so this build must throw. The following build sets one
        // and tests a negative target.
        assertThrows(InvalidParameterException::class.java) { property.dstLangId(1).build() }
        assertThrows(InvalidParameterException::class.java) { property.srcLangId(0).dstLangId(-1).build() }
        // The reused builder now carries srcLangId 0 and dstLangId 1, so only the empty text is at
        // fault.
        assertThrows(InvalidParameterException::class.java) { property.dstLangId(1).text("").build() }

        licence(context, -1)
        property.text("a").build().start()
        val (error, session) = next() as Pair<*, *>
        assertEquals(6, session)
        assertNotEquals(0, error)
        // With the licence refused, the blocking call returns null instead of a reply.
        assertNull(property.build().startSynch())
    }
}
