/*
 * Checks SynthesisModel's validation, its output files and its queueing of sessions. Each callback
 * is recorded as a short string in events, and each audio reply goes into replies. The builder is
 * mutable and reused, so every later build inherits the language, text, path and session set
 * before it. SynthesisModel is released before and after each test. next(count) waits up to ten
 * seconds per event and yields null for any that never comes, so a missing event shows up in the
 * list comparison.
 */
package com.fenrorex.model.ai.synthesis

import com.fenrorex.model.ai.licence
import java.io.File
import java.security.InvalidParameterException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SynthesisModelTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<String>()
    private val replies = LinkedBlockingQueue<SynthesisReply>()
    private var errorCode = 0

    private val callback = object : ICallback {
        override fun onStarted(session: Int) { events.add("started $session") }
        override fun onError(error: Int, session: Int) { errorCode = error; events.add("error $session") }
        override fun onFinished(session: Int) { events.add("finished $session") }
        // The event is recorded even for a null reply, as "audio null", so the order check still
        // sees it.
        override fun onAudio(reply: SynthesisReply?) { reply?.let { replies.add(it) }; events.add("audio ${reply?.session}") }
    }

    @Before
    fun setUp() = SynthesisModel.release()

    @After
    fun tearDown() = SynthesisModel.release()

    private fun next(count: Int) = List(count) { events.poll(10, TimeUnit.SECONDS) }

    @Test
    fun synthesizesIntoTheFileAndFinishesQueuedSessionsInOrder() {
        licence(context, 0)
        val path = File(tmp.root, "tts/out.wav").path
        val property = SynthesisModel.creator(context).langId(0).text("hello").audioPath(path).session(1).callback(callback)
        property.build().start()
        assertEquals(listOf("started 1", "audio 1", "finished 1"), next(3))
        // type 0 is WAV: the extension stays as given
        assertEquals(SynthesisReply(1, 0, 0, path), replies.poll())
        // A 44-byte WAV header plus five 3200-byte blocks. Together with the seven blocks below
        // for "hello" and "hi", the expected sizes match one block per character.
        assertEquals(44 + 5 * 3200L, File(path).length())

        // Korean has no language entry: it is built from its OCR config
        val second = File(tmp.root, "second.wav")
        property.session(2).audioPath(second.path).build().start()
        // putTask queues session 3 behind session 2, and the events must show session 2 finished
        // before session 3 starts.
        assertEquals(true, property.langId(3).text("hi").session(3).build().putTask())
        assertEquals(listOf("started 2", "audio 2", "finished 2", "started 3", "audio 3", "finished 3"), next(6))
        // Session 3 keeps the second path from the reused builder, so both runs write into one
        // file: two headers and 5 + 2 blocks.
        assertEquals(44 * 2 + 7 * 3200L, second.length())
        // each queued session reports the language it was queued with
        assertEquals(listOf(0, 3), listOf(replies.poll()!!.langId, replies.poll()!!.langId))
    }

    @Test
    fun rejectsMissingLanguageOrTextAndReportsTheRefusedLicence() {
        val property = SynthesisModel.creator(context).text("hi").session(7).callback(callback)
        assertThrows(InvalidParameterException::class.java) { property.build() }
        // text("") is set on the shared builder, so the following build must set "hi" again.
        assertThrows(InvalidParameterException::class.java) { property.langId(0).text("").build() }
        // Language 9 passes build, but putTask refuses it with false.
        assertFalse(property.langId(9).text("hi").build().putTask())

        licence(context, -1)
        // This build uses language 0 and the text "hi" left on the builder.
        property.langId(0).build().start()
        assertEquals(listOf("error 7"), next(1))
        assertNotEquals(0, errorCode)
    }
}
