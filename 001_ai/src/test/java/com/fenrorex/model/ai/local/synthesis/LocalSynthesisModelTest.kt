/*
 * Checks LocalSynthesisModel in two cases. With a verified licence, synthesizing hello for session
 * 3 reports started, audio and finished in that order and writes a WAV file at the requested path.
 * With a refused licence, only onError 1005 arrives. The callback records event names in a list
 * and keeps the last SynthesisReply for comparison.
 */
package com.fenrorex.model.ai.local.synthesis

import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.synthesis.ICallback
import com.fenrorex.model.ai.synthesis.SynthesisReply
import com.fenrorex.model.ai.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalSynthesisModelTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private var reply: SynthesisReply? = null
    private val callback = object : ICallback {
        override fun onStarted(session: Int) { events.add("started $session") }
        override fun onError(error: Int, session: Int) { events.add("error $error") }
        override fun onFinished(session: Int) { events.add("finished $session") }
        override fun onAudio(reply: SynthesisReply?) { events.add("audio"); this@LocalSynthesisModelTest.reply = reply }
    }

    @After
    fun release() = LocalSynthesisModel.release()

    @Test
    fun synthesizesIntoAudioPath() {
        licence(context, 0)
        val target = File(tmp.root, "out.wav")
        LocalSynthesisModel.creator(context).session(3).langId(2).text("hello").audioPath(target.path)
                .callback(callback).build().start()
        waitFor { events.size == 3 }
        assertEquals(listOf("started 3", "audio", "finished 3"), events)
        // The reply carries session 3, langId 2 and the requested path.
        assertEquals(SynthesisReply(3, 2, 0, target.path), reply)
        assertEquals(44L + 5 * 3200, target.length())   // WAV header + 100 ms per character
    }

    @Test
    fun refusalReachesOnError() {
        licence(context, -1)
        // No session or audio path is set here; the refusal arrives without started or finished.
        LocalSynthesisModel.creator(context).langId(2).text("hi").callback(callback).build().start()
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("error 1005"), events)
    }
}
