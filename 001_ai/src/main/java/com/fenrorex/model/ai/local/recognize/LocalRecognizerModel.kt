/*
 * Runs offline speech recognition through LocalRecognition as one shared model that callers set up
 * through its Property builder. creator() hands out the shared Property, build() checks the
 * language id, and start() asks Authentication for a token before startRecognizer() opens a
 * session. A session's audio comes either from Recorder or from putAudio(). Each session gets a
 * RecognitionCallback that gathers recognized text and turns it into RecognizerReply objects for
 * the Property's callback; while the session runs, it restarts recognition between utterances. The
 * model and its callbacks share the isRecognizing and isFinished flags, and stop() or destroy()
 * ends the session.
 */
package com.fenrorex.model.ai.local.recognize

import android.content.Context
import android.text.TextUtils

import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.AIConstants
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.recognizer.ICallback
import com.fenrorex.model.ai.recognizer.IProgressCallback
import com.fenrorex.model.ai.recognizer.RecognizerReply
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.offline.LocalRecognition
import com.fenrorex.universal.record.IRecordCallback
import com.fenrorex.universal.record.Recorder
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.InterimRecognizeResult
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.speech.RecognizeConfig
import com.fenrorex.universal.utils.ConfigUtils

import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class LocalRecognizerModel private constructor(context: Context) : IModel<LocalRecognizerModel.Property> {


    /**
     * Builder state that callers edit. A session runs on a copy of it until update() switches the
     * session to this object itself.
     */
    private val mProperty: Property = Property()
    /**
     * Set after startRecognition and cleared by stopRecognizer() or an exception. It gates
     * putAudio() and update(), and it decides whether a last result restarts recognition or
     * delivers the final reply.
     */
    private var isRecognizing = false
    /**
     * onResult logs the time from this point to the final result.
     */
    private var recognizerStopTime = System.currentTimeMillis()
    /**
     * Shared with RecognitionCallback so that onFinished() skips the closing reply when onResult()
     * has already sent it. It is cleared when a session starts or speech begins.
     */
    private var isFinished = false
    /** The running session's callback; update() hands its gathered text on. */
    private var recognitionCallback: RecognitionCallback? = null

    companion object {
        /**
         * Both release() and destroy() clear this, so the next creator() call builds a new
         * instance.
         */
        private var recognizerModel: LocalRecognizerModel? = null
        /**
         * Only the constructor sets this, so a different Context passed to a later creator() call
         * is ignored while the first one is still reachable.
         */
        private var contextRef: WeakReference<Context>? = null

        fun creator(context: Context): Property {
            // If the Context that built the instance has been collected, the old instance is
            // destroyed and a new one is made with the given context.
            if (contextRef == null || contextRef?.get() == null) {
                release()
            }

            if (recognizerModel == null) {
                synchronized(LocalRecognizerModel::class.java) {
                    // Checked again under the class lock so that concurrent first calls create a
                    // single instance.
                    if (recognizerModel == null) {
                        recognizerModel = LocalRecognizerModel(context)
                    }
                }
            }

            // Each creator() call resets the provider and the audio source. Session, language,
            // callbacks and VAD values stay as earlier calls on the shared Property left them.
            recognizerModel?.mProperty?.setDefaultProvider(-1)

            recognizerModel?.mProperty?.useExternalAudio(false)

            return recognizerModel!!.mProperty
        }

        fun release() {
            recognizerModel?.destroy()
            recognizerModel = null
        }
    }


    init {
        contextRef = WeakReference(context)
        Logger.i("create recognize model")
        Engine.getLocalRecognize(context) //强制启动语音协议栈
    }

    override fun start(): Boolean {
        return start(0)
    }

    /**
     * 开始语音识别
     */
    fun start(startTime: Long): Boolean {
        Logger.d("start local recognition, $mProperty")
        // The return inside let makes start() return true as soon as the token request is sent,
        // before authentication answers. It returns false only when the Context has been
        // collected.
        val hasContext = contextRef?.get()?.let {
            Authentication.build(it).getToken(object : Authentication.ICallback {
                override fun onResult(isValid: Int) {
                    if (isValid == 0) {
                        // A result of 0 starts recognition on a copy of the Property, so setter
                        // calls made after this point don't reach the session.
                        startRecognizer(RecognitionCallback(mProperty.copy()).also { recognitionCallback = it })
                    } else {
                        // Any other result goes to the caller as the error code.
                        mProperty.callback?.onError(isValid)
                    }
                }
            })
            return true
        }

        return hasContext == true
    }

    fun putAudio(audio: ByteArray) {
        // Audio pushed before a session is running is dropped, including audio sent while the
        // token request is still pending.
        if (isRecognizing) {
            LocalRecognition.writeAudio(audio)
        }
    }


    /**
     * 开始语言协议栈外部录音
     */
    private fun startRecorder() {
        Logger.i("start Recorder")
        // The callback is set even when Recorder is already recording, so an ongoing recording is
        // routed into this recognizer.
        Recorder.setCallback(recordCallback)
        if (!Recorder.isRecording()) {
            Recorder.startRecord(AIConstants.AUDIO_BUFFER_SIZE)
        }
    }

    /**
     * 关闭外部录音
     */
    private fun stopRecorder() {
        Logger.i("stop Recorder")
        Recorder.stopRecord()
    }

    /**
     * 更新离线识别的语言
     */
    fun update(langId: Int) {
        // Only a running session can switch language; otherwise the request is logged and dropped.
        if (!isRecognizing) {
            Logger.w("update language failure, not in recognition")
            return
        }
        if (mProperty.langId != langId) {
            // The new id is stored before the lookup, so it stays set even when no offline
            // Language matches it.
            mProperty.langId(langId)
            val language = getLanguage()

            if (language != null) {
                val config = getRecognizeConfig(language)
                // This callback is built on mProperty itself rather than a copy, so later property
                // changes reach it. It takes over the text that the old one has gathered.
                LocalRecognition.callback(RecognitionCallback(mProperty).also {
                    it.recogResult.append(recognitionCallback?.recogResult ?: "")
                    recognitionCallback = it
                })
                LocalRecognition.updateConfig(config)
            } else {
                Logger.w("update language failure, language is null")
            }
        }
    }


    override fun stop(): Boolean {
        Logger.d("stop local recognition")
        // The recorder is stopped even when the session was fed through putAudio().
        stopRecorder()
        stopRecognizer()
        return true
    }

    override fun cancel(): Boolean {
        // Cancelling is not supported: it reports false and leaves any session running.
        return false
    }

    /**
     * 停止识别并释放离线识别
     */
    override fun destroy() {
        Logger.d("local recognize model destroy")
        stop()
        LocalRecognition.destroy()
        // Clears the shared instance as release() does, so the next creator() call builds a new
        // model and runs init again.
        recognizerModel = null
    }

    private fun getLanguage(): Language? {
        val context = contextRef?.get()
        return if (context != null) {
            // Maps the Property's language id to an offline Language, or gives null when the
            // Context is gone.
            ConfigUtils.getOfflineLanguage(context, mProperty.langId)
        } else {
            Logger.w("context is null")
            null
        }
    }

    private fun getRecognizeConfig(language: Language): RecognizeConfig {
        // Always uses short mode. vadeos comes before vadbos here, so the defaults pass 1800 and
        // then 5000.
        return RecognizeConfig(mProperty.session, language, AIConstants.RECOGNIZER_MODE_SHORT, 0, mProperty.vadeos, mProperty.vadbos).apply {
            setDefaultProvider(mProperty.defaultProvider())
        }
    }

    /**
     * 启动语音识别
     */
    private fun startRecognizer(callback: IRecognitionCallback) {
        // Cleared first so that a missing language leaves it false and the check below reports the
        // failure.
        isRecognizing = false
        LocalRecognition.callback(callback)
        val language = getLanguage()

        language?.run {
            val config = getRecognizeConfig(this)
            Logger.i("start local recognize : ${config.getDefaultProvider()}")
            LocalRecognition.startRecognition(config)
            isRecognizing = true
            isFinished = false
            // The internal recorder starts only when the caller hasn't chosen to feed audio
            // through putAudio().
            if (!mProperty.useExternalAudio()) startRecorder()
        } ?: Logger.w("invalid language id ${mProperty.langId}")

        if (!isRecognizing) {
            // Reports 5006 to the caller. Because isRecognizing is false, the stop() that follows
            // only stops the recorder.
            mProperty.callback?.onError(5006)
            Logger.w("start local recognize failure : 5006")
            stop()
        }
    }

    /**
     * 重新启动识别
     */
    private fun againRecognizer() {
        Logger.i("local recognizer audio start")

        // Keeps the current callback and flags and reopens only the engine session with a fresh
        // config. Nothing happens if the language can't be resolved.
        getLanguage()?.let {
            val config = getRecognizeConfig(it)
            LocalRecognition.startRecognition(config)
        }
    }

    /**
     * 停止语音识别
     */
    private fun stopRecognizer() {
        // Only the first stop records the time and tells the engine; repeated calls do nothing.
        if (isRecognizing) {
            isRecognizing = false
            recognizerStopTime = System.currentTimeMillis()
            LocalRecognition.stopRecognition()
        }
    }

    private val recordCallback = object : IRecordCallback {
        override fun onStarted() {
        }

        override fun onFinish() {
        }

        override fun onAudio(audio: ByteArray) {
            // Forwards each recorded buffer without the isRecognizing check that putAudio() makes.
            LocalRecognition.writeAudio(audio)
        }

        override fun onError(code: Int) {
            // Recorder errors go to the model's live Property, not to the session copy.
            mProperty.callback?.onError(code)
        }

    }

    private inner class RecognitionCallback(val property: Property) : IRecognitionCallback {
        /**
         * Text gathered since the last submitted reply. submitResult() clears it, and update()
         * copies it into the replacement callback.
         */
        val recogResult = StringBuilder()
        /**
         * Limits once-reply mode to a single submit per callback.
         */
        private var isSubmitReply = false
        /**
         * Becomes true at the first submit where both valid and finish are true.
         */
        private var isCompleted: Boolean = false
        /**
         * Starts from the Property's id and then follows the language that each result reports.
         */
        private var langId: Int = property.langId

        override fun onAudio(session: Int, audio: ByteArray) {
        }

        override fun onBeginSpeech(session: Int) {
            // A new utterance means the closing reply is still pending, so onFinished() may submit
            // again.
            isFinished = false
            property.progressCallback?.onBeginSpeak(session)
        }

        override fun onEndSpeech(session: Int) {
            property.progressCallback?.onEndSpeak(session)
        }

        override fun onError(session: Int, code: Int) {
            Logger.w("recognition error : $code, session : $session")
            // Code 10118 restarts recognition while the session runs. After stop, it closes the
            // result with a final reply. Other codes go to the caller.
            if (isRecognizing && code == 10118) {
                againRecognizer()
            } else if (!isRecognizing && code == 10118) {
                submitResult(true, true)
            } else {
                property.callback?.onError(code)
            }
        }

        override fun onException(session: Int, code: Int) {
            Logger.e("recognition exception : $code, session : $session")
            // The flag is cleared before stop(), so stop() skips
            // LocalRecognition.stopRecognition() and recognizerStopTime; only the recorder is
            // stopped.
            isRecognizing = false
            property.callback?.onError(code)
            stop()
        }

        override fun onFinished(session: Int) {
            // In streaming mode only, this closes the session with a final reply after stop,
            // unless onResult already marked it finished.
            if (!property.isOnceReply && !isFinished && !isRecognizing) {
                isFinished = true
                Logger.i("local Recognize onFinished")
                submitResult(true, true)
            }
        }

        override fun onInterimResult(result: InterimRecognizeResult) {
        }

        override fun onVolume(session: Int, volume: Int) {
        }

        /**
         * 是否允许自动重新识别
         */
        private fun isAgainAllow(): Boolean {
            val autoRestart = LocalRecognition.getExtra("asr_auto_restart")
            // Restart happens only when the engine extra is exactly "1".
            return autoRestart == "1"
        }

        override fun onResult(result: RecognitionResult) {

            val text = result.getText()
            if (!TextUtils.isEmpty(text)) {
                recogResult.append(text)
            }
            // A last result counts as finished only after stop(); a last result mid-session just
            // ends one utterance.
            isFinished = result.getLast() && !isRecognizing
            langId = result.getLanguage().getId()

            Logger.d("local RecognitionResult, session : ${result.getSession()}, langId : ${result.getLanguage().getId()}," +
                    " text : ${result.getText()}, last : ${result.getLast()}, finish : $isFinished")

            if (result.getLast()) {
                //如果没有结束录音
                if (isRecognizing) {
                    if (isAgainAllow()) {
                        againRecognizer()
                    }
                } else {     //处理最后一段完整语句
                    Logger.i("onResult text：$recogResult")
                    // Milliseconds from stopRecognizer() to this final result, used only for
                    // logging.
                    val recognizerTime = System.currentTimeMillis() - recognizerStopTime
                    Logger.d("onRecognizer time: $recognizerTime")
                    // In once-reply mode, all gathered text goes out in one valid, final reply.
                    if (property.isOnceReply && !isSubmitReply) {
                        isSubmitReply = true
                        submitResult(result.getLast(), result.getLast())
                    }
                }
            }

            // Example: mid-session, a last result "hi" gives submitResult(true, false) and a
            // non-final reply "hi". After stop, a last result " there" sets isFinished and sends a
            // final reply; onFinished then does nothing.
            if (!property.isOnceReply) {
                submitResult(result.getLast(), isFinished)
            }
        }

        private fun submitResult(valid: Boolean, finish: Boolean) {
            val text = recogResult.toString()
            // Once completed, a final submit with no new text is dropped, so a later onFinished or
            // 10118 error sends no second empty final reply.
            if (valid == finish && valid && isCompleted) {
                if (text.isEmpty()) {
                    Logger.i("The recognize result has been submitted")
                    return
                }
            }

            if (valid == finish && valid) {
                isCompleted = true
            }

            // Before completion, empty submits are dropped. The first valid final submit is sent
            // even when its text is empty, so the caller learns that the session ended.
            if (!isCompleted) {
                if (text.isEmpty()) {
                    Logger.i("The recognize result is null")
                    return
                }
            }

            // Cleared before delivery so the next reply holds only newer text.
            recogResult.clear()
            val reply = RecognizerReply(property.session, langId, false, text, null,
                    valid, finish)
            Logger.i("submit and clear cache result, isValid : ${reply.isValid}, isFinished: ${reply.isLast}")
            property.callback?.onResult(reply)
        }

    }


    /**************************************************************************
     ************************ 属性配置 *****************************************
     *************************************************************************/

    inner class Property : IProperty {
        /**
         * Session id passed into RecognizeConfig and into each RecognizerReply.
         */
        var session = 0
            private set
        var callback: ICallback? = null
            private set
        var progressCallback: IProgressCallback? = null
            private set
        private var useExternalAudio = false
        /**
         * Stays -1 until set, and build() rejects negative ids.
         */
        var langId = -1
            private set
        /**
         * creator() resets this to -1, and it is passed unchanged to
         * RecognizeConfig.setDefaultProvider.
         */
        private var defaultProvider = -1
        /**
         * When true, one reply per session instead of a reply for each result.
         */
        var isOnceReply = false
            private set
        /**
         * vadbos and vadeos only feed RecognizeConfig.
         */
        var vadbos = 5000
            private set
        var vadeos = 1800
            private set

        fun copy(): Property {
            // A new Property of the same model with every field copied; the callback objects are
            // shared, not duplicated.
            val property = Property()
            property.callback = callback
            property.session = session
            property.langId = langId
            property.useExternalAudio = useExternalAudio
            property.defaultProvider = defaultProvider
            property.isOnceReply = isOnceReply
            property.progressCallback = progressCallback
            property.vadbos = vadbos
            property.vadeos = vadeos
            return property
        }

        fun useExternalAudio() = useExternalAudio

        fun defaultProvider(): Int {
            return defaultProvider
        }

        fun vadeos(vadeos: Int): Property {
            this.vadeos = vadeos
            return this
        }

        fun vadbos(vadbos: Int): Property {
            this.vadbos = vadbos
            return this
        }

        fun progressCallback(callback: IProgressCallback?): Property {
            this.progressCallback = callback
            return this
        }

        fun onceReply(onceReply: Boolean): Property {
            this.isOnceReply = onceReply
            return this
        }

        fun setDefaultProvider(defaultProvider: Int): Property {
            this.defaultProvider = defaultProvider
            return this
        }

        fun useExternalAudio(externalAudio: Boolean): Property {
            this.useExternalAudio = externalAudio
            return this
        }

        fun session(session: Int): Property {
            this.session = session
            return this
        }

        fun langId(langId: Int): Property {
            this.langId = langId
            return this
        }

        fun callback(callback: ICallback): Property {
            this.callback = callback
            return this
        }

        /**
         * Returns the owning model once its language id passes the check.
         */
        fun build() = this@LocalRecognizerModel.build()

        override fun toString(): String {
            // Logs show only session and language.
            return "Property(session=$session, langId=$langId)"
        }
    }


    private fun build(): LocalRecognizerModel {
        // Throws unless a language was set, because langId starts at -1.
        if (mProperty.langId < 0) {
            throw InvalidParameterException("Invalid recognizer language id = ${mProperty.langId}")
        }
        return this
    }
}
