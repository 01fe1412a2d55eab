/*
 * Wraps the Recognition engine in one process-wide model. The model takes audio from the shared
 * Recorder or from buffers pushed by the caller, feeds it to the engine, can encode it to a file,
 * and turns engine results into RecognizerReply objects. Callers get the shared Property from
 * creator(), set it with chained calls, validate it with build(), then call start() and stop().
 * start() fetches a token first and opens the audio source, encoder and recognizer only in the
 * token callback. Each session's RecognitionCallback reads a copy of the Property but shares
 * isRecognizing, isFinished, tickCount and the encoder with the model.
 */
package com.fenrorex.model.ai.recognizer

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.fenrorex.library.codec.Encoder
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.AIConstants
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.vad.VadConfig
import com.fenrorex.universal.record.IRecordCallback
import com.fenrorex.universal.record.Recorder
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.InterimRecognizeResult
import com.fenrorex.universal.speech.Recognition
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.RecognizeConfig
import com.fenrorex.universal.utils.ConfigUtils
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

/**
 * Instances come only from creator(), which keeps a single model in the companion object. The
 * constructor stores the context in the companion's weak reference and calls Engine.getRecognize
 * with it.
 */
@Suppress("UNUSED")
/**
 * Model : Recognizer model
 * Description : Encapsulate universal speech recognition
 *
 * 语音识别模型
 * 描述 : 主要封装了普通语音识别功能，增加了录音，音频录制编码等功能
 */
class RecognizerModel private constructor(context: Context) : IModel<RecognizerModel.Property> {
    /*** 模型的属性 */
    private val mProperty = Property()
    /*** 录音编码 */
    private var mEncoder: Encoder? = null
    /** 是否正在识别 */
    private var isRecognizing = false
    /*** 停止识别的时间记录 */
    private var recognizerStopTime = System.currentTimeMillis()
    /*** 识别是否已结束 */
    private var isFinished = false

    /**
     * Buffer for caller-supplied audio. It is created on the first start() that uses external
     * audio without a mic provider and reused afterwards; start() empties it each time, putAudio()
     * fills it, and it hands chunks to iCallback.
     */
    private var extAudioStream: AudioStream? = null
    /** The running session's callback; update() hands its gathered text on. */
    private var recognitionCallback: RecognitionCallback? = null

    /**
     * 实时音频计算
     */
    private val recognizeTime = RecognizeTime( 0L, SystemClock.uptimeMillis())

    /**
     * Milliseconds of external audio pushed since start, seeded with the start time. Only
     * putAudio() advances it, so with recorder input the reply times stay at the start value.
     */
    private var tickCount = 0L

    /**
     * Receives chunks from extAudioStream. They reach the engine and the encoder only while
     * external audio is selected and a session is running, so chunks arriving after stopRecognizer
     * are dropped.
     */
    private val iCallback = object : AudioStream.ICallback {
        override fun onAudio(audio: ByteArray) {
            if (mProperty.useExternalAudio() && isRecognizing) {
                Recognition.writeAudio(audio)
                if (mProperty.isSaveFile()) {
                    mEncoder?.putAudio(audio)
                }
            }
        }
    }

    /*** 录音，use exist AudioRecorder */
    private val recordCallback: IRecordCallback = object : IRecordCallback {
        override fun onStarted() {

        }

        // Recorder errors go straight to the caller's callback; the session itself is not stopped
        // here.
        override fun onError(code: Int) {
            mProperty.getCallback()?.onError(code)
        }

        override fun onFinish() {

        }

        // Recorder audio goes to the engine only in short or stream mode. An exception from the
        // encoder is printed and does not leave the recorder callback.
        override fun onAudio(audio: ByteArray) {
            when (mProperty.getRecognizerMode()) {
                AIConstants.RECOGNIZER_MODE_SHORT, AIConstants.RECOGNIZER_MODE_STREAM ->
                    Recognition.writeAudio(audio)
            }
            if (mProperty.isSaveFile()) {//录制语音
                try {
                    mEncoder?.putAudio(audio)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * contextRef lives in the companion, so each new model replaces the context that creator()
     * later checks.
     */
    init {
        contextRef = WeakReference(context)
        Logger.i("create recognize model")
        Engine.getRecognize(context)
    }

    override fun start(): Boolean {
        return start(0L)
    }

    /**
     * startTime seeds tickCount and the reply time marks. For example, start(5000) followed by
     * 3200 pushed bytes gives a first reply spanning 5000 to 5100.
     */
    fun start(startTime: Long): Boolean {
        Logger.d("start recognition, $mProperty")
        // reply turns true when a context is held. A failed token (non-zero state) is reported
        // through the callback's onError and leaves reply unchanged.
        var reply = false
        // Audio left over from an earlier session is dropped before the new one begins.
        extAudioStream?.clean()
        contextRef?.get()?.let { context ->
            reply = true
            Authentication.build(context).getToken(object : Authentication.ICallback {
                override fun onResult(state: Int) { // 获取 Token 回调
                    if (state == 0) {
                        // Providers for which isUseMic() is true skip the recorder, the external
                        // stream and the encoder, and recognition starts directly.
                        if (!isUseMic()) {
                            if (!mProperty.useExternalAudio()) {
                                startRecorder()
                            } else {
                                if (extAudioStream == null) {
                                    extAudioStream = AudioStream(iCallback)
                                }
                            }
                            // The encoder starts only after the audio source is open; if it fails,
                            // stop() also releases that source before returning.
                            if (mProperty.isSaveFile()) {
                                val result = startEncoder()
                                // Any non-zero encoder result stops the session, and recognition
                                // is not started.
                                if (result != 0) {
                                    Logger.w("start encoder failure : $result")
                                    stop()
                                    reply = false
                                    return
                                }
                            }
                        }
                        // Time marks are reset before the engine starts, so the first reply's span
                        // begins at startTime.
                        initRecognizeTime(startTime)
                        // The callback gets a copy of the Property, so setter calls on the shared
                        // Property during the session do not change how its results are delivered.
                        // update() replaces it with one over the live Property.
                        startRecognizer(RecognitionCallback(mProperty.copy()).also { recognitionCallback = it })
                    } else {
                        // A non-zero token state is passed to the caller as the error code.
                        mProperty.getCallback()?.onError(state)
                    }
                }
            })
        }
        return reply
    }

    /**
     * All three marks start at the same value, so the first submitted reply spans from startTime
     * to the current tickCount.
     */
    private fun initRecognizeTime(time: Long) {
        tickCount = time
        recognizeTime.initTime = time
        recognizeTime.temporary = time
        recognizeTime.timestamp = time
    }

    /**
     * 获取单次识别的实时时间.
     */
    private fun getAndRefreshRecognizeTime(): Long {
        // Both marks move up to tickCount, so the next reply begins where this one ended.
        recognizeTime.temporary = tickCount
        recognizeTime.timestamp = tickCount
        return tickCount
    }

    /**
     * 根据音频流计算出流长（按每 32 字节一毫秒换算，四舍五入）.
     */
    private fun getTimeByAudio(audioLength: Int): Int {
        // For example, 3210 bytes gives 100 ms (remainder 10) while 3216 bytes gives 101 ms
        // (remainder 16). The rate of 32 bytes per millisecond is consistent with 16 kHz 16-bit
        // mono PCM.
        var interval = audioLength / 32
        if (audioLength % 32 >= 16) {
            ++interval
        }
        return interval
    }

    /**
     * Caller entry point for external audio. Chunks are ignored unless a session is running, and
     * they reach the engine only if start() created extAudioStream; tickCount advances either way.
     */
    fun putAudio(audio: ByteArray) {
        if (isRecognizing) {
            val length = audio.size
            extAudioStream?.pushAudio(audio)
            tickCount += getTimeByAudio(length)
        }
    }

    /**
     * Switches the recognition language during a session; nothing happens when idle or when the id
     * is unchanged. The shared Property keeps the new id even when no Language is configured for
     * it.
     */
    fun update(langId: Int) {
        if (isRecognizing) {
            val historyLangId = mProperty.getLangId()
            if (historyLangId != langId) {
                mProperty.langId(langId)
                val language = getLanguage()
                if (language != null) {
                    val config = getRecognizeConfig(language)
                    // The new callback reads the live mProperty, not a snapshot, and takes over the
                    // text that the old one has gathered.
                    Recognition.callback(RecognitionCallback(mProperty).also {
                        it.recogResult.append(recognitionCallback?.recogResult ?: "")
                        recognitionCallback = it
                    })
                    Recognition.updateConfig(config)
                } else {
                    Logger.w("update language failure, language is null")
                }
            }
        } else {
            Logger.w("update language failure, not in recognition")
        }
    }

    /**
     * Always returns true. Calling it while idle still stops the shared Recorder and any encoder.
     */
    override fun stop(): Boolean {
        Logger.d("stop recognition")
        // Leftover buffered external audio must be written before stopRecognizer clears
        // isRecognizing. It must also reach the engine (and the saved file) before stopRecognition is called.
        if (isRecognizing && mProperty.useExternalAudio()) {
            val remainAudio = extAudioStream?.getAudio(true)
            if (remainAudio != null) {
                iCallback.onAudio(remainAudio)
            }
        }
        stopRecorder()
        stopEncoder()
        stopRecognizer()
        return true
    }

    /**
     * Cancelling changes no state and reports false.
     */
    override fun cancel(): Boolean {
        return false
    }

    /**
     * After destroy the companion no longer holds this model, so the next creator() builds a new
     * one; contextRef is left as it is.
     */
    override fun destroy() {
        Logger.d("recognize model destroy")
        stop()
        Recognition.destroy()
        recognizerModel = null
    }

    private fun isUseMic(): Boolean {
        val language = getLanguage()
        // An unknown language yields -1, so only the three listed provider ids select the
        // direct-start path.
        val provider = (language?.recognition?.provider) ?: -1
        return provider == 8 ||
                provider == 9 ||
                provider == 33
    }

    /**
     * Returns null both when no context is held and when ConfigUtils has no Language for the
     * current id. startRecognizer turns that null into error 5006.
     */
    private fun getLanguage(): Language? {
        var language: Language? = null
        contextRef?.get()?.let {
            language = ConfigUtils.getLanguage(it, mProperty.getLangId())
        } ?: Logger.w("context is null")
        return language
    }

    /**
     * Built from the live Property on every call, so update() and againRecognizer() pick up the
     * current language, mode and VAD settings. Only the enabled flag, detect way and eos go into
     * the VAD extension map.
     */
    private fun getRecognizeConfig(language: Language): RecognizeConfig {
        val recognizeConfig = RecognizeConfig(
                mProperty.getSession(), language,
                mProperty.getRecognizerMode(), vadEos = mProperty.vadEos())
        recognizeConfig.setDefaultProvider(mProperty.defaultProvider())
        val vadConfig = VadConfig()
        vadConfig.setEnabled(mProperty.isVadEnabled())
        vadConfig.setVadWay(mProperty.vadDetectWay())
        vadConfig.setVadEos(mProperty.vadEos())
        recognizeConfig.addExtend(vadConfig.toMap())
        recognizeConfig.setOptionalLangIds(mProperty.optionalLangIds())
        return recognizeConfig
    }

    /*** 启动流式识别 */
    private fun startRecognizer(callback: IRecognitionCallback) {
        // Cleared first so it ends up true only when a language was found and a start was
        // attempted.
        isRecognizing = false
        Recognition.callback(callback)
        getLanguage()?.let {
            // Stream mode starts the engine here, and short mode goes through againRecognizer. A
            // mode other than these two starts nothing yet still sets isRecognizing; build()
            // rejects such modes beforehand.
            when (mProperty.getRecognizerMode()) {
                AIConstants.RECOGNIZER_MODE_STREAM -> {
                    val config = getRecognizeConfig(it)
                    Logger.i("start recognize : ${config.getDefaultProvider()}")
                    Recognition.startRecognition(config)
                }
                else -> againRecognizer()
            }
            isRecognizing = true
            isFinished = false
        } ?: let {
            Logger.w("invalid language id ${mProperty.getLangId()}")
        }
        // With no language the caller gets 5006, and stop() releases the recorder and encoder. The
        // recognizer is not stopped because isRecognizing is false.
        if (!isRecognizing) {
            mProperty.getCallback()?.onError(5006)
            Logger.w("start recognize failure : 5006")
            stop()
        }
    }

    /**
     * Starts or restarts the engine only in short mode. In stream mode it does nothing, so the
     * auto-restart and 10118 paths have no effect there.
     */
    private fun againRecognizer() {
        when (mProperty.getRecognizerMode()) {
            AIConstants.RECOGNIZER_MODE_SHORT -> {
                Logger.i("short recognizer audio start")
                val language = getLanguage()
                if (language != null) {
                    val config = getRecognizeConfig(language)
                    Recognition.startRecognition(config)
                }
            }
        }

    }

    /**
     * The guard means only the first stop() of a session reaches the engine. recognizerStopTime
     * feeds the timing log in onResult.
     */
    private fun stopRecognizer() {
        if (isRecognizing) {
            isRecognizing = false
            recognizerStopTime = System.currentTimeMillis()
            Recognition.stopRecognition()
        }
    }

    /*** 开启录音 */
    private fun startRecorder() {
        Logger.i("start Recorder")
        // The callback is set even if the shared Recorder is already running, in which case this
        // model receives that recording's audio instead of starting a new one.
        Recorder.setCallback(recordCallback)
        if (!Recorder.isRecording()) {
            Recorder.startRecordBy(mProperty.audioSource(), AIConstants.AUDIO_BUFFER_SIZE)
        }
    }

    /*** 停止录音 */
    private fun stopRecorder() {
        Logger.i("stop Recorder")
        // Stops the shared Recorder unconditionally, also when external audio was in use.
        Recorder.stopRecord()
    }

    /*** 启动录制功能 */
    private fun startEncoder(): Int {
        // Returns 0 on success or when saving is off, 2003 when no path can be derived, 3004 when
        // encoder setup throws IllegalArgumentException, and otherwise the encoder's own start
        // result. If the context is gone, no encoder is built and 0 is returned.
        var result = 0
        if (mProperty.isSaveFile()) {//录制语音
            val filePath = getSavePath()
            if (filePath.isNullOrEmpty().not()) {
                // The stored path is the one the reply reports. In segment mode its directory is
                // also the base for the next segment.
                mProperty.filePath(filePath!!)
                try {
                    contextRef?.get()?.let { context ->
                        try {
                            val file = File(filePath)
                            if (file.exists()) {
                                file.delete()
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        mEncoder = Encoder.build(context, mProperty.getEncodeWay())
                                .sampleRate(Encoder.SAMPLE_RATE_16K)
                                .channel(Encoder.CHANNEL_ONE)
                                .fileSavePath(mProperty.getFilePath()!!)
                                .callback(object : Encoder.Callback {
                                    override fun onError(code: Int) {
                                        mProperty.getCallback()?.onError(code)
                                    }

                                })
                        // This becomes the return value; a non-zero value makes start() abort the
                        // session.
                        result = mEncoder!!.start()
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    result = 3004
                }
            } else {
                result = 2003
                Logger.w("invalid file path : $filePath")
            }
        }
        return result
    }

    /*** 停止音频保存功能 */
    private fun stopEncoder() {
        // Only an existing encoder triggers onEncodeFile, so each encoded file is announced once
        // with the path current at that moment.
        if (mEncoder != null) {
            mEncoder?.destroy()
            mEncoder = null
            mProperty.getCallback()?.onEncodeFile(mProperty.getFilePath())
        }
    }

    private fun build(): RecognizerModel {
        // Validates the shared Property before use: a negative language id or a mode other than
        // short or stream throws InvalidParameterException. Property.build() reaches this.
        if (mProperty.getLangId() < 0) {
            throw InvalidParameterException("Invalid recognizer language id = ${mProperty.getLangId()}")
        }
        when (mProperty.getRecognizerMode()) {
            AIConstants.RECOGNIZER_MODE_SHORT,
            AIConstants.RECOGNIZER_MODE_STREAM -> {

            }
            else -> {
                throw InvalidParameterException("Invalid recognizer mode = ${mProperty.getRecognizerMode()}")
            }
        }
        return this
    }

    /**
     * An unknown encode way gives an empty suffix, so segment files then have no extension.
     */
    private fun getSuffix(): String {
        var suffix = ""
        when (mProperty.getEncodeWay()) {
            Encoder.AUDIO_FORMAT_AAC -> suffix = ".aac"
            Encoder.AUDIO_FORMAT_AMR -> suffix = ".amr"
            Encoder.AUDIO_FORMAT_MP3 -> suffix = ".mp3"
            Encoder.AUDIO_FORMAT_WAV -> suffix = ".wav"
        }
        return suffix
    }

    private fun getSavePath(): String? {
        var path: String? = null
        if (mProperty.isSaveFile()) {
            // In segment mode, each file is named with the current millisecond time and placed in
            // the directory of the current filePath. startEncoder then stores this new path, so
            // later segments stay in the same directory. Without a file path or its directory
            // there is no path, which startEncoder reports as 2003.
            path = if (mProperty.audioSegment()) {
                // For example, filePath /a/b/rec.wav with WAV encoding gives /a/b/ followed by the
                // current millisecond value and .wav.
                mProperty.getFilePath()?.let { File(it).parentFile }?.let { "${it.absolutePath}/${System.currentTimeMillis()}${getSuffix()}" }
            } else {
                mProperty.getFilePath()
            }
        }
        return path
    }

    /**
     * One instance is created per start() and per language switch in update(). It accumulates text
     * in recogResult and turns engine events into replies; update() reads recogResult to carry
     * text over to the next instance.
     */
    private inner class RecognitionCallback(private val property: Property) : IRecognitionCallback {
        val recogResult = StringBuilder()
        /**
         * Updated from every result, so a reply carries the language the engine reported.
         */
        private var langId = property.getLangId()
        /*** Single mode ， if submit a complete result, not allow repeat submission**/
        private var isSubmitReply = false
        /*** 保证识别结果只会回调一次 */
        private var isCompleted = false

        override fun onInterimResult(result: InterimRecognizeResult) {
            // Interim results bypass recogResult and go straight to the interim callback.
            property.getInterimCallback()?.onInterimResult(InterimResult(result.getSessionId(), result.getLangId(), result.getText()))
        }

        override fun onVolume(session: Int, volume: Int) {
            property.getVolumeCallback()?.onVolume(volume)
        }

        override fun onBeginSpeech(session: Int) {
            // isFinished is also set by onResult and onFinished; it is reset here when speech
            // begins.
            isFinished = false
        }

        override fun onEndSpeech(session: Int) {
        }

        override fun onAudio(session: Int, audio: ByteArray) {
        }

        private fun isAgainAllow() : Boolean {
            // Auto-restart after a final result happens only when the engine's asr_auto_restart
            // extra equals "1".
            val extra = Recognition.getExtra("asr_auto_restart")
            return extra == "1"
        }

        override fun onResult(result: RecognitionResult) {
            // With onceReply, one reply is sent when the last result arrives after stop().
            // Otherwise every result is submitted: it is valid when it is the last of an utterance
            // and finished only when the session has also stopped. For example, with onceReply
            // false, a non-last result "he" submits (false, false) and empties the buffer.
            val text = result.getText()
            if (!TextUtils.isEmpty(text)) {
                recogResult.append(text)
            }
            isFinished = result.getLast() && !isRecognizing
            langId = result.getLanguage().getId()
            Logger.d("RecognitionResult, session : ${result.getSession()}, langId : ${result.getLanguage().getId()}," +
                    " text : ${result.getText()}, last : ${result.getLast()}, finish : $isFinished")
            if (result.getLast()) {//识别结束的时候
                if (isRecognizing) {
                    if (isAgainAllow()) {
                        againRecognizer()
                    }
                } else {
                    Logger.i("onResult text：$recogResult")
                    // Measured from the last stopRecognizer and used only for logging.
                    val recognizerTime = System.currentTimeMillis() - recognizerStopTime
                    Logger.d("onRecognizer time: $recognizerTime")
                    if (property.isOnceReply()) {//单次识别的结果
                        // isSubmitReply keeps later last results from producing a second reply in
                        // once-reply mode.
                        if (!isSubmitReply) {
                            isSubmitReply = true
                            submitResult(result.getLast(), result.getLast())
                        }
                    }
                }
            }
            if (!property.isOnceReply()) {
                submitResult(result.getLast(), isFinished)
            }
        }

        override fun onError(session: Int, code: Int) { // 回调错误，应该据此停止识别并且提示用户操作
            Logger.w("recognition error : $code, session : $session")
            // Code 10118 is not reported to the caller. During a session it triggers a restart
            // (short mode only); after stop it forces the final reply. Other codes go to the
            // caller, and every mode except stream then stops the model.
            if (isRecognizing && code == 10118) {
                againRecognizer()
                return
            }
            if (!isRecognizing && code == 10118) {
                submitResult(true, true)
                return
            }
            property.getCallback()?.onError(code)
            if (property.getRecognizerMode() != AIConstants.RECOGNIZER_MODE_STREAM) {
                stop()
            }
        }

        override fun onFinished(session: Int) {
            // Sends the final reply in continuous mode when the engine finishes after stop()
            // without a last result having set isFinished. In once-reply mode it does nothing.
            if (!property.isOnceReply() && !isFinished && !isRecognizing) {
                isFinished = true
                Logger.i("Recognize onFinished")
                submitResult(true, true)
            }
        }

        override fun onException(session: Int, code: Int) {
            Logger.e("recognition exception : $code, session : $session")
            // Cleared before stop(), so stopRecognizer skips Recognition.stopRecognition and
            // recognizerStopTime, and no buffered external audio is flushed.
            isRecognizing = false
            property.getCallback()?.onError(code)
            stop()
        }

        /**
         * 提交识别结果，并且生成识别时间结果.
         */
        private fun submitResult(valid: Boolean, finish: Boolean) {
            val result = recogResult.toString()
            // A final reply (valid and finish both true) is skipped when one was already sent and
            // no new text arrived, so onError and onFinished cannot repeat it. Once a final is
            // marked, empty texts are no longer dropped; before that they are.
            if (valid == finish && valid && isCompleted && result.isEmpty()) {
                Logger.i("The recognize result has been submitted")
                return
            }
            //保证结束的识别结果回调
            if (valid == finish && valid) {
                isCompleted = true
            }
            if (!isCompleted && result.isEmpty()) {
                Logger.i("The recognize result is null")
                return
            }
            // In segment mode each valid reply closes the current file first, so onEncodeFile
            // fires before onResult and the reply names the file just closed. The saving flags
            // come from the live Property, not the snapshot.
            if (mProperty.isSaveFile() && mProperty.audioSegment() && valid) {
                stopEncoder()
            }
            recogResult.clear()
            // Arguments are evaluated left to right, so the start is the previous end mark and the
            // end is the current tickCount. For example, with start(0) and 4800 bytes pushed, the
            // first reply covers 0 to 150; after 1600 more bytes the next covers 150 to 200.
            val reply = RecognizerReply(property.getSession(), langId, property.getRecognizerMode() == AIConstants.RECOGNIZER_MODE_STREAM,
                    result, mProperty.getFilePath(), valid, finish,
                    recognizeTime.temporary, getAndRefreshRecognizeTime())
            Logger.i("submit and clear cache result, isValid : ${reply.isValid}, isFinished: ${reply.isLast}")
            property.getCallback()?.onResult(reply)
            // A new segment file opens only while the session still runs, and its start result is
            // not checked.
            if (isRecognizing && mProperty.isSaveFile() && mProperty.audioSegment() && valid) {
                startEncoder()
            }
        }
    }

    /**
     * 该类为所有参数属性
     */
    inner class Property : IProperty {

        /*** 识别单元的标识 */
        private var session = 0

        /*** 识别模式 */
        private var recognizerMode = -1

        /*** 结果回调 */
        private var callback: ICallback? = null

        /*** 音量大小回调 */
        private var volumeCallback: IVolumeCallback? = null

        /*** 实时识别结果回调 */
        private var interimCallback: IInterimCallback? = null

        /*** 是否需要录制语音 */
        private var saveFile = false

        /*** 保存音频文件的路径 */
        private var filePath: String? = null

        /*** 录制语音编码方式 */
        private var encodeWay = 0

        /*** 音频文件自动分割 */
        private var audioSegment = false

        /*** 识别结果是否需要单次回复，true 表示只在真正结束时才回调 */
        private var onceReply = true

        /*** 是否传入音频 */
        private var useExternalAudio = false

        /*** 录音模式, 以只在{@link #useExternalAudio()} 是 false 有效 */
        private var audioSource = -1

        /*** 识别语言ID, 详细见 {@link Language}*/
        private var langId = -1

        /**
         * 手动设置的引擎。
         */
        private var defaultProvider = -1

        /**
         * 识别引擎，静音检测时间（eos）.
         */
        private var vadEos = 1800

        /**
         * 开启识别引擎的静音检测.
         */
        private var vadEnabled = false

        /**
         * 静音检测，持续说话的时长.
         */
        private var vadBeginSpeakTimeMs = 200

        /**
         * 静音检测，静音的时长.
         */
        private var vadBeginMuteTimeMs = 300

        /**
         * 静音检测，检测方式.
         */
        private var vadDetectWay = 1

        /**
         * 可选语言设置。
         */
        private var optionalLangIds: List<Int>? = null

        fun copy(): Property {
            // Snapshot taken for each session's RecognitionCallback. Callbacks and the
            // optionalLangIds list are shared by reference, while the other fields are plain
            // values.
            val property = Property()
            property.callback = callback
            property.session = session
            property.recognizerMode = recognizerMode
            property.volumeCallback = volumeCallback
            property.interimCallback = interimCallback
            property.saveFile = saveFile
            property.filePath = filePath
            property.encodeWay = encodeWay
            property.onceReply = onceReply
            property.langId = langId
            property.useExternalAudio = useExternalAudio
            property.defaultProvider = defaultProvider
            property.vadEos = vadEos
            property.audioSegment = audioSegment
            property.vadEnabled = vadEnabled
            property.vadBeginMuteTimeMs = vadBeginMuteTimeMs
            property.vadBeginSpeakTimeMs = vadBeginSpeakTimeMs
            property.vadDetectWay = vadDetectWay
            property.audioSource = audioSource
            property.optionalLangIds = optionalLangIds
            return property
        }

        fun isVadEnabled() : Boolean {
            return vadEnabled
        }

        fun vadDetectWay() : Int {
            return vadDetectWay
        }

        fun vadBeginSpeakTimeMs() : Int {
            return vadBeginSpeakTimeMs
        }

        fun vadBeginMuteTimeMs() : Int {
            return vadBeginMuteTimeMs
        }

        fun isOnceReply(): Boolean {
            return onceReply
        }

        fun isSaveFile(): Boolean {
            return saveFile
        }

        fun getFilePath(): String? {
            return filePath
        }

        fun getEncodeWay(): Int {
            return encodeWay
        }

        fun getRecognizerMode(): Int {
            return recognizerMode
        }

        fun getCallback(): ICallback? {
            return callback
        }

        fun getSession(): Int {
            return session
        }

        fun getLangId(): Int {
            return langId
        }

        fun getVolumeCallback(): IVolumeCallback? {
            return volumeCallback
        }

        fun getInterimCallback(): IInterimCallback? {
            return interimCallback
        }

        fun useExternalAudio(): Boolean {
            return useExternalAudio
        }

        fun defaultProvider(): Int {
            return defaultProvider
        }

        fun vadEos(): Int {
            return vadEos
        }

        fun audioSegment(): Boolean {
            return audioSegment
        }

        fun audioSource(): Int {
            return audioSource
        }

        fun optionalLangIds(): List<Int>? {
            return optionalLangIds
        }

        fun optionalLangIds(ids: List<Int>?): Property {
            this.optionalLangIds = ids
            return this
        }

        /*** 录音模式, 以只在{@link #useExternalAudio()} 是 false 有效 */
        fun audioSource(source: Int): Property {
            this.audioSource = source
            return this
        }

        /**
         * 开启识别引擎的静音检测.
         */
        fun vadEnabled(enable : Boolean) : Property {
            this.vadEnabled = enable
            return this
        }

        /**
         * 静音检测，检测方式.
         */
        fun vadDetectWay(detectWay : Int) : Property {
            this.vadDetectWay = detectWay
            return this
        }

        /**
         * 静音检测，持续说话的时长.
         */
        fun vadBeginSpeakTimeMs(timeMs : Int) : Property {
            this.vadBeginSpeakTimeMs = timeMs
            return this
        }

        /**
         * 静音检测，静音的时长.
         */
        fun vadBeginMuteTimeMs(timeMs : Int) : Property {
            this.vadBeginMuteTimeMs = timeMs
            return this
        }

        fun audioSegment(segment : Boolean) : Property {
            this.audioSegment = segment
            return this
        }

        /**
         * @param timeMs 设置静音检测时间
         * @return 链式调用
         */
        fun vadEos(timeMs: Int): Property {
            this.vadEos = timeMs
            return this
        }

        /**
         * 设置识别引擎.
         *
         * @return 链式调用
         */
        fun setDefaultProvider(defaultProvider: Int): Property {
            this.defaultProvider = defaultProvider
            return this
        }

        fun useExternalAudio(externalAudio: Boolean): Property {
            this.useExternalAudio = externalAudio
            return this
        }

        fun setOnceReply(onceReply: Boolean): Property {
            this.onceReply = onceReply
            return this
        }

        /**
         * @param session 识别单元的标识
         * @return 链式调用
         */
        fun session(session: Int): Property {
            this.session = session
            return this
        }

        /**
         * @param way 音频编码方式
         * @return 链式调用
         */
        fun encodeWay(way: Int): Property {
            this.encodeWay = way
            return this
        }

        /**
         * @param langId 设置语言ID
         * @return 链式调用
         * 详细见 {@link Language#getId()}
         */
        fun langId(langId: Int): Property {
            this.langId = langId
            return this
        }

        /**
         * @param filePath 录音情况下，语音文件保存的位置
         * @return 链式调用
         */
        fun filePath(filePath: String): Property {
            this.filePath = filePath
            return this
        }

        /**
         * @param save 识别过程中是否自己录制语音
         * @return 链式调用
         */
        fun saveFile(save: Boolean): Property {
            this.saveFile = save
            return this
        }

        /**
         * @param mode 识别模式
         * @return 链式调用
         */
        fun recognizerMode(mode: Int): Property {
            this.recognizerMode = mode
            return this
        }

        /**
         * @param callback 语音识别回调函数
         * @return 链式调用
         */
        fun callback(callback: ICallback): Property {
            this.callback = callback
            return this
        }

        /**
         * @param callback 音量回调函数，为空时响相当于关闭功能
         * @return 链式调用
         */
        fun volumeCallback(callback: IVolumeCallback?): Property {
            this.volumeCallback = callback
            return this
        }

        /**
         * @param callback 实时识别结果函数，为空时响相当于关闭功能
         * @return 链式调用
         */
        fun interimCallback(callback: IInterimCallback?): Property {
            this.interimCallback = callback
            return this
        }

        fun build(): RecognizerModel {
            // Runs the outer model's validation and returns the model that owns this Property, so
            // a chain started from creator() ends in the shared model.
            return this@RecognizerModel.build()
        }

        override fun toString(): String {
            return "Property(session=$session, recognizerMode=$recognizerMode, onceReply=$onceReply, " +
                    "useExternalAudio=$useExternalAudio, langId=$langId)"
        }
    }

    companion object {
        /**
         * The one shared model; destroy() and release() both clear it.
         */
        private var recognizerModel: RecognizerModel? = null
        private var contextRef: WeakReference<Context>? = null

        /****
         * 获取模型创建器
         * @see [Property]
         */
        fun creator(context: Context): Property {
            // If the context that created the model has been collected, the old model is destroyed
            // and a new one is built with the given context. Otherwise the given context is
            // ignored and the existing model is reused.
            if (contextRef?.get() == null) {
                release()
            }
            if (recognizerModel == null) {
                synchronized(RecognizerModel::class.java) {
                    if (recognizerModel == null) {
                        recognizerModel = RecognizerModel(context)
                    }
                }
            }
            // These four settings are reset on every call. Language, mode, callbacks, VAD,
            // onceReply and file path keep their values from earlier use of the shared Property.
            recognizerModel?.mProperty?.setDefaultProvider(-1)
            recognizerModel?.mProperty?.audioSegment(false)
            recognizerModel?.mProperty?.saveFile(false)
            recognizerModel?.mProperty?.useExternalAudio(false)
            return recognizerModel!!.mProperty
        }

        /**
         * 释放
         */
        fun release() {
            recognizerModel?.destroy()
            recognizerModel = null
        }
    }
}
