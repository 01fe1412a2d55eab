/*
 * Wraps an Evaluate engine as one shared instance: creator() builds it lazily and returns its
 * Property builder, and that builder's build() checks langId and text before handing the model
 * back. start() requests a token and, once it gets state 0, clears the cancel flag. It then starts
 * the shared Recorder unless external audio is used, starts an AMR encoder writing to audioPath,
 * and starts evaluation with a request built from Property. Each audio chunk, whether it comes
 * from Recorder or pushAudio, goes to both the engine and the encoder. stop() ends evaluation,
 * recording and encoding and reports the saved path; cancel() also drops any later engine results.
 */
package com.fenrorex.model.ai.eval

import android.content.Context
import android.text.TextUtils
import com.fenrorex.library.codec.Encoder
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.AIConstants
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.entity.eval.EvalResultCN
import com.fenrorex.universal.entity.eval.EvalResultEN
import com.fenrorex.universal.eval.EvalRequest
import com.fenrorex.universal.eval.Evaluate
import com.fenrorex.universal.eval.IEvalCallback
import com.fenrorex.universal.record.IRecordCallback
import com.fenrorex.universal.record.Recorder
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class EvaluateModel private constructor(context: Context): IModel<EvaluateModel.Property> {

    companion object {
        /**
         * The shared instance: created lazily by creator and cleared by release or destroy.
         */
        private var evaluateModel: EvaluateModel? = null
        /**
         * Held weakly so the companion does not keep the Context alive; each new instance replaces
         * it in its init block.
         */
        private var contextRef: WeakReference<Context>? = null

        fun creator(context: Context): Property {
            // If the earlier Context has been collected, the old instance is destroyed so a new
            // one is built with the given context. On the first call both fields are null, so
            // release does nothing.
            if (contextRef?.get() == null) {
                release()
            }
            if (evaluateModel == null) {
                synchronized(EvaluateModel::class.java) {
                    // Checked again inside the lock so that two callers racing past the outer
                    // check create only one instance.
                    if (evaluateModel == null) {
                        evaluateModel = EvaluateModel(context)
                    }
                }
            }
            // Returns the builder rather than the model; callers reach the model through
            // Property.build().
            return evaluateModel!!.mProperty
        }

        fun release() {
            evaluateModel?.destroy()
            evaluateModel = null
        }
    }

    init {
        contextRef = WeakReference(context)
    }

    private val mProperty = Property()
    private val mEvaluate: Evaluate
    /**
     * Set by cancel() and cleared only when a later start() receives a token.
     */
    private var isCancel = false
    /**
     * Non-null only between a successful startEncoder and stopEncoder.
     */
    private var mEncoder: Encoder? = null

    // Results are dropped once the evaluation has been cancelled
    private val evalCallback = object : IEvalCallback {
        override fun onCNResult(session: Int, result: EvalResultCN) {
            if (!isCancel) mProperty.callback?.onCNResult(session, result)
        }

        override fun onENResult(session: Int, result: EvalResultEN) {
            if (!isCancel) mProperty.callback?.onENResult(session, result)
        }

        override fun onError(session: Int, error: Int) {
            if (!isCancel) mProperty.callback?.onError(session, error)
        }
    }

    init {
        Logger.i("create evaluate model")
        // The engine callback is set once here, so every result passes through evalCallback and
        // its cancel check.
        mEvaluate = Engine.getEvaluate(context)
        mEvaluate.setCallback(evalCallback)
    }

    /**
     * Returns true as soon as a Context is still available and the token request is issued, and
     * false if the Context was collected. Evaluation itself starts only inside the token callback.
     */
    override fun start(): Boolean {
        var reply = false
        val context = contextRef?.get()
        context?.let {
            reply = true
            Authentication.build(it).getToken(object : Authentication.ICallback {
                override fun onResult(state: Int) {
                    // A state of 0 starts the session; any other state is passed to
                    // callback.onError as the error code, with the current session.
                    if (state == 0) {
                        isCancel = false
                        if (!mProperty.useExternalAudio)
                            startRecorder()
                        // The encoder also runs with external audio, so pushAudio data is saved
                        // too. A missing path reports 1005 to audioCallback but does not stop
                        // evaluation.
                        startEncoder()
                        mEvaluate.startEvaluate(getRequest())
                    } else {
                        mProperty.callback?.onError(mProperty.session, state)
                    }
                }
            })
        }
        return reply
    }

    override fun stop(): Boolean {
        Logger.d("stop evaluate")
        // The engine is stopped first, then the recorder and the encoder. stopRecorder runs even
        // when external audio was used.
        mEvaluate.stopEvaluate()
        stopRecorder()
        stopEncoder()
        return true
    }

    override fun cancel(): Boolean {
        // Set before stop() so that results arriving while the engine shuts down are dropped by
        // evalCallback.
        isCancel = true
        return stop()
    }

    override fun destroy() {
        Logger.d("destroy evaluate")
        // Does not stop the Recorder or the encoder. Nulling evaluateModel makes the next
        // creator() build a fresh instance.
        mEvaluate.destroy()
        evaluateModel = null
    }

    /**
     * Meant for callers that set useExternalAudio(true). Encoder exceptions are printed and
     * swallowed, so the engine has already been fed and the chunk is only missing from the file.
     */
    fun pushAudio(audio: ByteArray) {
        mEvaluate.pushAudio(audio)
        try {
            mEncoder?.putAudio(audio)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Treats Recorder chunks the same way as pushAudio. Recorder errors go to the evaluation
     * callback, not to audioCallback.
     */
    private val recordCallback = object : IRecordCallback {
        override fun onStarted() {

        }

        override fun onAudio(audio: ByteArray) {
            mEvaluate.pushAudio(audio)
            try {
                mEncoder?.putAudio(audio)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFinish() {
        }

        override fun onError(code: Int) {
            mProperty.callback?.onError(mProperty.session, code)
        }
    }

    /**
     * Returns 0 when the Context or path is missing, after reporting error 1005 through
     * audioCallback; otherwise returns the encoder's start() result.
     */
    private fun startEncoder(): Int {
        val context = contextRef?.get()
        var reply = 0
        val path = mProperty.audioPath
        if (context == null || path == null || path.isEmpty()) {
            Logger.w("context : $context, path : $path")
            mProperty.audioCallback?.onError(mProperty.session, 1005)
            return reply
        }
        // Encodes AMR at 16 kHz, one channel. Encoder errors are forwarded to audioCallback with
        // the current session.
        mEncoder = Encoder.build(context, Encoder.AUDIO_FORMAT_AMR)
                .sampleRate(Encoder.SAMPLE_RATE_16K)
                .channel(Encoder.CHANNEL_ONE)
                .fileSavePath(path)
                .callback(object : Encoder.Callback {
                    override fun onError(code: Int) {
                        mProperty.audioCallback?.onError(mProperty.session, code)
                    }
                })
        reply = mEncoder!!.start()
        return reply
    }

    private fun stopEncoder() {
        if (mEncoder != null) {
            mEncoder?.destroy()
            mEncoder = null
            // The path is reported only if an encoder existed, that is after a start() with a
            // usable audioPath; a stop with no encoder reports nothing.
            mProperty.audioCallback?.onAudio(mProperty.audioPath)
        }
    }

    private fun startRecorder() {
        Logger.i("start Recorder")
        Recorder.setCallback(recordCallback)
        // The callback is always replaced, but recording starts only if the Recorder is not
        // already running, so a running Recorder keeps its existing buffer size.
        if (!Recorder.isRecording()) {
            Recorder.startRecord(AIConstants.AUDIO_BUFFER_SIZE)
        }
    }

    private fun stopRecorder() {
        Logger.i("stop Recorder")
        Recorder.stopRecord()
    }

    private fun getRequest(): EvalRequest {
        // A null text becomes an empty string here, although build() already rejects empty text.
        return EvalRequest(mProperty.langId, mProperty.session, mProperty.text ?: "", mProperty.category, mProperty.group,
                mProperty.threshold, mProperty.grade)
    }

    /**
     * A chained builder whose setters return this. Its values are read when start() builds the
     * request. The defaults are category 2, threshold 1, and langId -1, which build() rejects.
     */
    inner class Property: IProperty {
        var session = 0
            private set
        var callback: IEvalCallback? = null
            private set
        var langId = -1
            private set
        var text: String? = null
            private set
        var category = 2
            private set
        var group = 0
            private set
        var grade = 0
            private set
        var threshold = 1
            private set
        /**
         * JvmName gives the Java getter the same name as the setter method below; their parameter
         * lists differ, so both can exist.
         */
        @get:JvmName("useExternalAudio")
        var useExternalAudio = false
            private set
        @get:JvmName("audioPath")
        var audioPath:String? = null
            private set
        @get:JvmName("audioCallback")
        var audioCallback: IAudioCallback? = null
            private set

        fun audioCallback(callback: IAudioCallback?): Property {
            this.audioCallback = callback
            return this
        }

        fun audioPath(path: String?): Property {
            this.audioPath = path
            return this
        }

        fun useExternalAudio(externalAudio: Boolean): Property {
            this.useExternalAudio = externalAudio
            return this
        }

        fun category(category: Int): Property {
            this.category = category
            return this
        }

        fun group(group: Int): Property {
            this.group = group
            return this
        }

        fun grade(grade: Int): Property {
            this.grade = grade
            return this
        }

        fun threshold(threshold: Int): Property {
            this.threshold = threshold
            return this
        }

        fun text(text: String): Property {
            this.text = text
            return this
        }

        fun langId(langId: Int): Property {
            this.langId = langId
            return this
        }

        fun session(session: Int): Property {
            this.session = session
            return this
        }

        fun callback(callback: IEvalCallback): Property {
            this.callback = callback
            return this
        }

        /**
         * Delegates to the outer build(), which validates the values and returns the shared model.
         */
        fun build(): EvaluateModel {
            return this@EvaluateModel.build()
        }
    }

    /**
     * Throws InvalidParameterException for a negative langId, including the default -1, or for
     * null or empty text. Otherwise it returns this instance unchanged.
     */
    private fun build(): EvaluateModel {
        if (mProperty.langId < 0) {
            throw InvalidParameterException("Invalid evaluate language id = ${mProperty.langId}")
        }

        if (TextUtils.isEmpty(mProperty.text)) {
            throw InvalidParameterException("Invalid evaluate text = ${mProperty.text}")
        }

        return this
    }
}
