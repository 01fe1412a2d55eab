/*
 * Tests LocalRecognizerModel with audio from the shadowed microphone and with audio passed in
 * through putAudio. Progress callbacks add begin and end markers, and results or errors follow in
 * one synchronized list. Each test checks the order: begin, end, then one RecognizerReply whose
 * text gives the audio length in milliseconds. An unknown language or a refused licence gives
 * onError instead. After each test the model is released and the AudioRecord source is cleared.
 */
package com.fenrorex.model.ai.local.recognize

import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.recognizer.ICallback
import com.fenrorex.model.ai.recognizer.IProgressCallback
import com.fenrorex.model.ai.recognizer.RecognizerReply
import com.fenrorex.model.ai.waitFor
import com.fenrorex.universal.record.Recorder
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class LocalRecognizerModelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because callbacks arrive on model threads while the test reads the list.
     */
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

    /**
     * Session 4; 3200 plus 1600 bytes are pushed before stop, 4800 bytes that the reply reports as
     * 150 ms, 32 bytes per millisecond.
     */
    private fun recognize(langId: Int, onceReply: Boolean): LocalRecognizerModel {
        val model = LocalRecognizerModel.creator(context).session(4).langId(langId).onceReply(onceReply)
                .useExternalAudio(true).callback(callback).progressCallback(progress).build()
        model.start()
        model.putAudio(ByteArray(3200))
        model.putAudio(ByteArray(1600))
        model.stop()
        return model
    }

    @After
    fun release() {
        LocalRecognizerModel.release()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun recognizesFromTheMicrophone() {
        licence(context, 0)
        // A source that claims to fill every read, so the recorder keeps delivering until stop.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) = size
        })
        val model = LocalRecognizerModel.creator(context).session(13).langId(2).callback(callback)
                .progressCallback(progress).build()
        model.start()
        // The first event is begin-speak, after which the recorder must be running.
        waitFor { events.isNotEmpty() }
        assertTrue(Recorder.isRecording())
        model.stop()
        waitFor { events.size == 3 }
        assertFalse(Recorder.isRecording())
        assertEquals(listOf<Any>("begin 13", "end 13"), events.take(2))
        val reply = events[2] as RecognizerReply
        // The text ends in " ms" and reports at least 100 ms of recording.
        assertTrue(reply.text!!.removeSuffix(" ms").toInt() >= 100)
        assertEquals(listOf(13, 2, true, true), listOf(reply.session, reply.langId, reply.isValid, reply.isLast))
    }

    @Test
    fun recognizesPutAudio() {
        licence(context, 0)
        for (onceReply in listOf(false, true)) {
            events.clear()
            recognize(2, onceReply)
            waitFor { events.size == 3 }
            // An extra 100 ms, so a late fourth event would show up in the comparison.
            Thread.sleep(100)
            // onceReply false and true give the same event list here.
            assertEquals(listOf("begin 4", "end 4", RecognizerReply(4, 2, false, "150 ms", null, true, true)), events)
        }
    }

    @Test
    fun unknownLanguageAndRefusalReachOnError() {
        licence(context, 0)
        recognize(1, false)
        // langId 1 fails at once with 5006, checked without waiting, and no begin or end is
        // reported.
        assertEquals(listOf<Any>("error 5006"), events)

        licence(context, -1)
        recognize(2, false)
        // The refusal arrives later, hence the wait before comparing.
        waitFor { events.size == 2 }
        assertEquals(listOf<Any>("error 5006", "error 1005"), events)
    }
}
