// Stand-in for the maker's speech synthesis front (not served), and the one synthesis engine
// stand-in that every synthesis engine (cloud and offline) shares.
package com.fenrorex.universal.speech

import com.fenrorex.library.codec.Encoder
import java.io.File
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Tasks run in order on one worker thread, each on the engine its language's synthesis provider
 * names, else on the fallback; ERROR_NO_PROVIDER where none is there. startSynthesis drops the
 * tasks still waiting, putSynthesis queues behind them, stopSynthesis drops them.
 */
open class SynthesisHub(private val fallback: StandInSynthesizer?) {
    private val engines = HashMap<Int, StandInSynthesizer>()
    private val worker = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) { r ->
        Thread(r, "synthesis").apply { isDaemon = true }
    }
    @Volatile
    private var callback: ISynthesisCallback? = null
    @Volatile
    private var audioCallback: ITTSAudioCallback? = null
    @Volatile
    private var playAudio = true

    fun register(provider: Int, engine: StandInSynthesizer) {
        synchronized(engines) { engines[provider] = engine }
    }

    fun callback(callback: ISynthesisCallback?) {
        this.callback = callback
    }

    fun ttsAudioCallback(callback: ITTSAudioCallback?) {
        audioCallback = callback
    }

    /** Kept only: the stand-in plays nothing. */
    fun autoPlay(autoPlay: Boolean) {
        playAudio = autoPlay
    }

    fun startSynthesis(data: SynthesisData) {
        worker.queue.clear()
        putSynthesis(data)
    }

    fun putSynthesis(data: SynthesisData) {
        val engine = synchronized(engines) { engines[data.language.synthesis?.provider ?: -1] ?: fallback }
        worker.execute {
            val cb = callback
            if (engine == null) cb?.onError(data.session, ERROR_NO_PROVIDER)
            else engine.synthesize(data, cb, audioCallback)
        }
    }

    fun stopSynthesis() {
        worker.queue.clear()
    }

    fun destroy() {
        stopSynthesis()
        callback = null
        audioCallback = null
        synchronized(engines) { engines.clear() }
    }

    companion object {
        const val ERROR_NO_PROVIDER = 5007
    }
}

object Synthesis : SynthesisHub(null)

/**
 * The synthesis engine stand-in: writes a WAV file (16 kHz 16-bit mono, silent) of 100 ms per
 * character of the text, then reports started, the audio file (type 0, WAV) and finished; the
 * file is removed after, so the callback copies or moves it.
 */
open class StandInSynthesizer {
    fun synthesize(data: SynthesisData, callback: ISynthesisCallback?, audioCallback: ITTSAudioCallback?) {
        val file: File
        try {
            file = File.createTempFile("tts_${data.session}_", ".wav")
            val pcm = data.text.length * 3200
            file.writeBytes(Encoder.wavHeader(pcm, 16000, 1) + ByteArray(pcm))
        } catch (e: IOException) {
            callback?.onError(data.session, ERROR_WRITE)
            return
        }
        callback?.onStarted(data.session)
        audioCallback?.onTTSAudio(data.session, 0, file.path)
        callback?.onFinished()
        file.delete()
    }

    companion object {
        const val ERROR_WRITE = 5008
    }
}
