package com.fenrorex.model.ai.local.recognize

import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.recognizer.ICallback
import com.fenrorex.model.ai.recognizer.IProgressCallback
import com.fenrorex.model.ai.recognizer.RecognizerReply
import com.fenrorex.model.ai.waitFor
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalRecognizerModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = java.util.Collections.synchronizedList(mutableListOf<Any>())
    private val callback = object : ICallback {
        override fun onResult(reply: RecognizerReply) { events.add(reply) }
        override fun onError(code: Int) { events.add("error $code") }
        override fun onEncodeFile(path: String?) {}
    }
    private val progress = object : IProgressCallback {
        override fun onBeginSpeak(session: Int) { events.add("begin $session") }
        override fun onEndSpeak(session: Int) { events.add("end $session") }
    }

    private fun recognize(langId: Int, onceReply: Boolean): LocalRecognizerModel {
        val model = LocalRecognizerModel.creator(context).session(4).langId(langId).onceReply(onceReply)
                .callback(callback).progressCallback(progress).build()
        model.start()
        model.putAudio(ByteArray(3200))
        model.putAudio(ByteArray(1600))
        model.stop()
        return model
    }

    @After
    fun release() = LocalRecognizerModel.release()

    @Test
    fun recognizesPutAudio() {
        licence(context, 0)
        for (onceReply in listOf(false, true)) {
            events.clear()
            recognize(2, onceReply)
            waitFor { events.size == 3 }
            Thread.sleep(100)
            assertEquals(listOf("begin 4", "end 4", RecognizerReply(4, 2, false, "150 ms", null, true, true)), events)
        }
    }

    @Test
    fun unknownLanguageAndRefusalReachOnError() {
        licence(context, 0)
        recognize(1, false)
        assertEquals(listOf<Any>("error 5006"), events)

        licence(context, -1)
        recognize(2, false)
        waitFor { events.size == 2 }
        assertEquals(listOf<Any>("error 5006", "error 1005"), events)
    }
}
