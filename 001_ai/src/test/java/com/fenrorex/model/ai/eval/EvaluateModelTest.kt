/*
 * Drives EvaluateModel through the builder from creator(context). Results come either from the
 * recorder or from pushAudio, and reach IEvalCallback as EvalResultCN for langId 0 or EvalResultEN
 * for langId 2. IAudioCallback then reports the saved audio path. Events from both callbacks go
 * into one ordered list, so the tests check order as well as content. The model is released after
 * each test, and cancel, a refused licence and empty text are covered last.
 */
package com.fenrorex.model.ai.eval

import android.os.Looper
import com.fenrorex.model.ai.licence
import com.fenrorex.universal.entity.eval.EvalResultCN
import com.fenrorex.universal.entity.eval.EvalResultEN
import com.fenrorex.universal.eval.IEvalCallback
import java.io.File
import java.security.InvalidParameterException
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvaluateModelTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Copy-on-write because callbacks may arrive from model threads while the test reads the list.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private val callback = object : IEvalCallback {
        override fun onCNResult(session: Int, result: EvalResultCN) { events.add(result) }
        override fun onENResult(session: Int, result: EvalResultEN) { events.add(result) }
        override fun onError(session: Int, error: Int) { events.add(error) }
    }
    private val audioCallback = object : IAudioCallback {
        override fun onAudio(audioPath: String?) { events.add("audio $audioPath") }
        override fun onError(session: Int, code: Int) { events.add("audio error $code") }
    }

    /**
     * Shared builder set-up: language, text, output path and both callbacks; each test picks the
     * audio source and calls build.
     */
    private fun model(langId: Int, text: String, path: String) = EvaluateModel.creator(context).langId(langId).text(text)
            .audioPath(path).callback(callback).audioCallback(audioCallback)

    @After
    fun tearDown() = EvaluateModel.release()

    @Test
    fun evaluatesFromTheRecorder() {
        licence(context, 0)
        val path = File(tmp.root, "e.amr").path
        val model = model(0, "你好", path).useExternalAudio(false).build()
        assertTrue(model.start())
        // About 600 ms of recording, enough for durationMs to pass the 300 ms checked below.
        Thread.sleep(600)
        model.stop()
        val result = events[0] as EvalResultCN
        assertEquals("你好", result.text)
        assertTrue(result.durationMs >= 300 && result.score > 0)
        assertEquals("audio $path", events[1])
        // The file holds at least 32 bytes per millisecond evaluated, so a durationMs of 300 needs
        // at least 9600 bytes.
        assertTrue(File(path).length() >= result.durationMs * 32)
    }

    @Test
    fun evaluatesPushedAudio() {
        licence(context, 0)
        val path = File(tmp.root, "e.amr").path
        val model = model(2, "hello world", path).useExternalAudio(true).build()
        model.start()
        // Eight pushes of 3200 bytes give 25600 bytes, which the result reports as 800 ms, so 3200
        // bytes count as 100 ms.
        repeat(8) { model.pushAudio(ByteArray(3200)) }
        model.stop()
        // The score result comes before the audio path, and pushed silence still scores 100.
        assertEquals(listOf(EvalResultEN("hello world", 100, 800), "audio $path"), events)
        // The saved file holds exactly the pushed bytes.
        assertEquals(25600, File(path).length())
    }

    @Test
    fun cancelDropsLateResults() {
        licence(context, 0)
        val model = model(2, "hello", File(tmp.root, "e.amr").path).useExternalAudio(true).build()
        model.start()
        model.pushAudio(ByteArray(3200))
        // cancel after one push: no score arrives, but the audio path is still reported.
        model.cancel()
        assertEquals(listOf("audio ${File(tmp.root, "e.amr").path}"), events)
    }

    @Test
    fun errors() {
        licence(context, -1)
        // Built without choosing an audio source, then started under a refused licence.
        model(0, "你好", File(tmp.root, "e.amr").path).build().start()
        // Polls by hand, idling the main looper between checks so callbacks posted there can run.
        val deadline = System.currentTimeMillis() + 5000
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Only the 1005 error: no audio callback follows a refusal.
        assertEquals(listOf<Any>(1005), events)
        EvaluateModel.release()
        try {
            // Empty text fails at build() with InvalidParameterException, so the line below is
            // never reached.
            EvaluateModel.creator(context).langId(0).text("").build()
            throw AssertionError("built")
        } catch (expected: InvalidParameterException) {
        }
    }
}
