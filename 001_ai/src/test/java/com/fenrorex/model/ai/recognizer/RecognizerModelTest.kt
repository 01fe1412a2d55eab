/*
 * Runs RecognizerModel end to end through its builder. It feeds 16-bit PCM either from a fake
 * microphone installed on ShadowAudioRecord or through putAudio. Results, errors and saved file
 * paths go into copy-on-write lists, because the callbacks arrive on other threads, and waitFor
 * polls until the expected ones are in. In these tests a reply's text is the length of audio
 * heard, such as "1000 ms", so chunk counting, voice-activity splits and language changes can be
 * checked by arithmetic on pcm sizes. tearDown releases RecognizerModel and removes the fake
 * source so nothing carries into the next test.
 */
package com.fenrorex.model.ai.recognizer

import android.os.Looper
import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.waitFor
import java.io.File
import java.security.InvalidParameterException
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class RecognizerModelTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val replies = CopyOnWriteArrayList<RecognizerReply>()
    private val errors = CopyOnWriteArrayList<Int>()
    private val files = CopyOnWriteArrayList<String?>()
    private val callback = object : ICallback {
        override fun onResult(reply: RecognizerReply) { replies.add(reply) }
        override fun onError(code: Int) { errors.add(code) }
        override fun onEncodeFile(path: String?) { files.add(path) }
    }

    /** 16-bit samples of one value: 0 is silence, 4096 gives volume 12. */
    private fun pcm(ms: Int, sample: Int = 4096) = ByteArray(ms * 32) { if (it % 2 == 0) sample.toByte() else (sample shr 8).toByte() }

    @After
    fun tearDown() {
        RecognizerModel.release()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun recognizesFromTheMicrophone() {
        licence(context, 0)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Fills only whole milliseconds, size / 32 of them, yet reports the full size as
                // read. Any remainder under 32 bytes keeps whatever the buffer already held.
                pcm(size / 32).copyInto(data, offset)
                return size
            }
        })
        val volumes = CopyOnWriteArrayList<Int>()
        val interims = CopyOnWriteArrayList<InterimResult>()
        val model = RecognizerModel.creator(context).langId(0).recognizerMode(1).callback(callback)
                .volumeCallback(object : IVolumeCallback { override fun onVolume(volume: Int) { volumes.add(volume) } })
                .interimCallback(object : IInterimCallback { override fun onInterimResult(result: InterimResult) { interims.add(result) } })
                .build()
        assertTrue(model.start())
        // Microphone audio keeps flowing until stop, so the test waits on the number of interim
        // results rather than on an amount of audio.
        waitFor { interims.size >= 2 }
        model.stop()
        waitFor { replies.isNotEmpty() }
        assertEquals(12, volumes[0])
        assertEquals(InterimResult(0, 0, "100 ms"), interims[0])
        val reply = replies.single()
        // Only a lower bound is checked, since more audio may be read before stop takes effect.
        assertTrue(reply.text!!.removeSuffix(" ms").toInt() >= 200)
        assertEquals(listOf(0, true, true, true, 0L, 0L), listOf(reply.langId, reply.stream, reply.isValid, reply.isLast, reply.startTimeMs, reply.endTimeMs))
        assertTrue(errors.isEmpty())
    }

    @Test
    fun externalAudioInChunksOfAnySize() {
        licence(context, 0)
        val model = RecognizerModel.creator(context).langId(2).recognizerMode(0).useExternalAudio(true).callback(callback).build()
        model.start()
        val audio = pcm(1000)
        // The four slices are 1000, 7000, 23999 and 1 bytes. None is a whole number of
        // milliseconds, and the last holds only the high byte of the final sample. Together they
        // make 32000 bytes, the 1000 ms the reply must report.
        for (range in listOf(0 until 1000, 1000 until 8000, 8000 until 31999, 31999 until 32000)) model.putAudio(audio.sliceArray(range))
        model.stop()
        waitFor { replies.isNotEmpty() }
        assertEquals(RecognizerReply(0, 2, false, "1000 ms", null, true, true, 0, 1000), replies.single())
    }

    @Test
    fun savesTheAudioAsWav() {
        licence(context, 0)
        val path = File(tmp.root, "a.wav").path
        val model = RecognizerModel.creator(context).langId(0).recognizerMode(1).useExternalAudio(true)
                .saveFile(true).filePath(path).callback(callback).build()
        model.start()
        // 16000 bytes of tone plus 100 zero bytes make 16100 bytes. 16100 / 32 is 503.125,
        // reported as "503 ms", and the WAV file must hold all 16100 bytes.
        model.putAudio(pcm(500) + ByteArray(100))
        model.stop()
        waitFor { replies.isNotEmpty() }
        assertEquals(listOf(path), files)
        assertEquals("503 ms", replies[0].text)
        val wav = File(path).readBytes()
        assertEquals(44 + 16100, wav.size)
        assertEquals("RIFF", String(wav, 0, 4))
        assertEquals("WAVE", String(wav, 8, 4))
        // Bytes 40 and 41 of a 44-byte WAV header are the low half of the little-endian data
        // length. 16100 fits in them, so the high bytes are not read.
        assertEquals(16100, wav[40].toInt() and 0xff or (wav[41].toInt() and 0xff shl 8))
    }

    @Test
    fun eachReplyClosesOneSegment() {
        licence(context, 0)
        val model = RecognizerModel.creator(context).langId(0).recognizerMode(1).useExternalAudio(true)
                .saveFile(true).audioSegment(true).filePath(File(tmp.root, "a.wav").path).setOnceReply(false)
                .vadEnabled(true).vadEos(200).callback(callback).build()
        model.start()
        model.putAudio(pcm(500))
        model.putAudio(pcm(200, 0))
        // The 200 ms of silence matches vadEos(200) and ends the first utterance. The test waits
        // for its reply and a second file in the folder before sending more audio.
        waitFor { replies.isNotEmpty() && tmp.root.list()!!.size == 2 }
        model.putAudio(pcm(300))
        model.stop()
        waitFor { replies.size == 2 }
        // The first segment counts the tone and the silence, 500 + 200 ms, and the second counts
        // the last 300 ms.
        assertEquals(listOf("700 ms", "300 ms"), replies.map { it.text })
        // Times run across segments: the second segment ends at 1000 ms, the sum of all audio
        // sent.
        assertEquals(listOf(0L, 1000L), listOf(replies[0].startTimeMs, replies[1].endTimeMs))
        assertEquals(listOf(false, true), replies.map { it.isLast })
        assertEquals(replies.map { it.audioPath }, files)
        assertNotEquals(files[0], files[1])
        // The engine answers on its own thread: the chunk that ended the first utterance may land in either file.
        val sizes = files.map { File(it!!).also { f -> assertEquals(tmp.root, f.parentFile) }.length() - 44 }
        // 19200 and 9600 bytes are 600 ms and 300 ms at 32 bytes per millisecond.
        assertTrue(sizes.toString(), sizes[0] >= 19200 && sizes[1] >= 9600)
    }

    @Test
    fun aLanguageChangeKeepsTheTextHeardBefore() {
        licence(context, 0)
        val interims = CopyOnWriteArrayList<String>()
        val model = RecognizerModel.creator(context).langId(0).recognizerMode(1).useExternalAudio(true).setOnceReply(true)
                .vadEnabled(true).vadEos(200).callback(callback)
                .interimCallback(object : IInterimCallback { override fun onInterimResult(result: InterimResult) { interims.add(result.resultText) } })
                .build()
        model.start()
        model.putAudio(pcm(500))
        model.putAudio(pcm(200, 0))
        // the silence ends the first utterance; the next chunk begins a new one
        model.putAudio(pcm(100))
        // Eight interim results match the 800 ms sent so far, so the update below comes after the
        // new utterance has begun.
        waitFor { interims.size == 8 }
        model.update(2)
        model.putAudio(pcm(300))
        model.stop()
        waitFor { replies.isNotEmpty() }
        // The reply carries language 2 from the update. Its text joins the 700 ms heard before the
        // silence to the 100 + 300 ms heard after it.
        assertEquals(listOf(2, "700 ms400 ms"), listOf(replies.single().langId, replies.single().text))
    }

    @Test
    fun errors() {
        licence(context, 0)
        RecognizerModel.creator(context).langId(99).recognizerMode(1).callback(callback).build().start()
        // This is checked straight after start with no wait, so the unknown language must be
        // reported before start returns.
        assertEquals(listOf(5006), errors)
        RecognizerModel.release()
        // segment files go beside the file path, and there is none: nothing starts
        val model = RecognizerModel.creator(context).langId(2).recognizerMode(1).useExternalAudio(true)
                .saveFile(true).audioSegment(true).callback(callback).build()
        assertFalse(model.start())
        // Audio and stop after a failed start must yield no reply: the only reply expected below
        // is the 300 ms one.
        model.putAudio(pcm(100))
        model.stop()
        RecognizerModel.creator(context).langId(2).recognizerMode(1).useExternalAudio(true).build()
                .apply { start(); putAudio(pcm(300)); stop() }
        waitFor { replies.isNotEmpty() }
        assertEquals("300 ms", replies.single().text)
        replies.clear()
        RecognizerModel.release()
        // Each builder lacks something build requires, either a language or a valid mode, and must
        // throw InvalidParameterException. If build returns, the AssertionError is thrown, and the
        // catch does not swallow it.
        for (property in listOf({ RecognizerModel.creator(context).recognizerMode(1) }, { RecognizerModel.creator(context).langId(0).recognizerMode(2) })) {
            try {
                property().build()
                throw AssertionError("built")
            } catch (expected: InvalidParameterException) {
            }
        }
        licence(context, -1)
        // With licence -1 the error arrives asynchronously, so waitFor is needed, and no reply may
        // follow it.
        RecognizerModel.creator(context).langId(0).recognizerMode(0).callback(callback).build().start()
        waitFor { errors.size == 2 }
        assertEquals(1005, errors[1])
        assertTrue(replies.isEmpty())
    }
}
