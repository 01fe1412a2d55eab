// Stand-in for the maker's speech recognition front (not served), and the one recognition
// engine stand-in that every recognition engine (cloud and offline) shares.
package com.fenrorex.universal.speech

import java.util.concurrent.Executors
import kotlin.math.sqrt

/**
 * Sends a session to the engine the config's default provider names, else to the one its
 * language's recognition provider names, else to the fallback; ERROR_NO_PROVIDER where none is
 * there. Engine calls and callbacks run in order on one worker thread.
 */
open class RecognitionHub(private val fallback: StandInRecognizer?) {
    private val engines = HashMap<Int, StandInRecognizer>()
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "recognition").apply { isDaemon = true } }
    @Volatile
    private var callback: IRecognitionCallback? = null
    @Volatile
    private var current: StandInRecognizer? = null
    @Volatile
    private var config: RecognizeConfig? = null

    fun register(provider: Int, engine: StandInRecognizer) {
        synchronized(engines) { engines[provider] = engine }
    }

    fun callback(callback: IRecognitionCallback?) {
        this.callback = callback
    }

    private fun engineFor(config: RecognizeConfig) = synchronized(engines) {
        engines[config.getDefaultProvider()] ?: engines[config.language.recognition?.provider ?: -1] ?: fallback
    }

    fun startRecognition(config: RecognizeConfig) {
        this.config = config
        val engine = engineFor(config)
        current = engine
        worker.execute {
            if (engine != null) engine.start(config) else callback?.onError(config.session, ERROR_NO_PROVIDER)
        }
    }

    fun writeAudio(audio: ByteArray) {
        val engine = current ?: return
        worker.execute { callback?.let { engine.write(audio, it) } }
    }

    fun stopRecognition() {
        val engine = current ?: return
        current = null
        worker.execute { callback?.let { engine.stop(it) } }
    }

    /** The session goes on in the new config's language. */
    fun updateConfig(config: RecognizeConfig) {
        this.config = config
        val engine = current ?: return
        worker.execute { engine.update(config) }
    }

    /** A value the session's config carries in its extras, as text. */
    fun getExtra(key: String): String? = config?.extend?.get(key)?.toString()

    fun destroy() {
        current = null
        callback = null
        synchronized(engines) { engines.clear() }
    }

    companion object {
        const val ERROR_NO_PROVIDER = 5007
    }
}

object Recognition : RecognitionHub(null)

/**
 * The recognition engine stand-in: 16 kHz 16-bit mono PCM. Begin-speech at the first audio, a
 * volume (0..100, from the chunk's RMS) per chunk, interim text as it goes, and at stop one last
 * result "<N> ms" (N = bytes / 32, the heard duration) in the config's language, then finished.
 * With the extra vad_enable "1", vadEos ms of silence (volume 0) after sound end the utterance
 * with its last result; the session goes on and the next audio begins a new one.
 */
open class StandInRecognizer {
    private var config: RecognizeConfig? = null
    private var bytes = 0L
    private var silent = 0L

    fun start(config: RecognizeConfig) {
        this.config = config
        bytes = 0
        silent = 0
    }

    fun update(config: RecognizeConfig) {
        this.config = config
    }

    fun write(audio: ByteArray, callback: IRecognitionCallback) {
        val config = config ?: return
        if (bytes == 0L && audio.isNotEmpty()) callback.onBeginSpeech(config.session)
        bytes += audio.size
        val volume = volume(audio)
        callback.onVolume(config.session, volume)
        callback.onInterimResult(InterimRecognizeResult(config.session, config.language.id, "${bytes / 32} ms"))
        silent = if (volume == 0) silent + audio.size else 0
        if (config.extend["vad_enable"] == "1" && silent in config.vadEos * 32L until bytes) {
            callback.onEndSpeech(config.session)
            callback.onResult(RecognitionResult(config.session, config.language, "${bytes / 32} ms", true))
            bytes = 0
            silent = 0
        }
    }

    fun stop(callback: IRecognitionCallback) {
        val config = config ?: return
        this.config = null
        if (bytes > 0) callback.onEndSpeech(config.session)
        callback.onResult(RecognitionResult(config.session, config.language, "${bytes / 32} ms", true))
        callback.onFinished(config.session)
    }

    private fun volume(audio: ByteArray): Int {
        var sum = 0.0
        val samples = audio.size / 2
        for (i in 0 until samples) {
            val s = (audio[2 * i].toInt() and 0xff) or (audio[2 * i + 1].toInt() shl 8)
            sum += s.toDouble() * s
        }
        return if (samples == 0) 0 else (sqrt(sum / samples) * 100 / 32768).toInt()
    }
}
