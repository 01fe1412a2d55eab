/*
 * Wraps an offline speech-synthesis engine as one shared model that callers configure through its
 * Property and then start. Callers get the shared Property from creator, set it fluently, and call
 * build, which checks the language id and text before start is called. start fetches an auth token
 * asynchronously; on success it turns the Property into a SynthesisData request, installs the
 * engine callbacks, stores a copy of the Property in mSessions under its session number, and
 * starts the engine. Engine events are routed back through that stored copy to its ICallback, and
 * finish or error events remove the entry. Generated audio files are moved to the copy's audioPath
 * before onAudio is reported.
 */
package com.fenrorex.model.ai.local.synthesis

import android.content.Context
import android.util.SparseArray

import cn.hutool.core.io.FileUtil
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.synthesis.ICallback
import com.fenrorex.model.ai.synthesis.SynthesisReply
import com.fenrorex.universal.offline.LocalSynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.utils.ConfigUtils

import java.io.File
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class LocalSynthesisModel(context: Context) : IModel<LocalSynthesisModel.Property> {
    companion object {
        private var contextRef: WeakReference<Context>? = null
        private var synthesisModel: LocalSynthesisModel? = null

        /**
         * Create synthesis model, and return property for this model
         * @param context  system context
         * @return model property for this model
         */
        fun creator(context: Context): Property {
            // contextRef is shared by the whole class, so once its Context has been collected the
            // old model is destroyed and a new one is built with the context passed here.
            if (contextRef?.get() == null) {
                release()
            }
            if (synthesisModel == null) {
                synchronized(LocalSynthesisModel::class.java) {
                    if (synthesisModel == null) {
                        synthesisModel = LocalSynthesisModel(context)
                    }
                }
            }
            // Every caller gets the same mProperty, and its values stay set between requests until
            // they are overwritten.
            return synthesisModel!!.mProperty
        }

        /**
         * Release synthesis model
         */
        fun release() {
            synthesisModel?.destroy()
            synthesisModel = null
        }
    }

    /**
     * Model property for this synthesis model
     */
    inner class Property : IProperty {
        var session = 0
            private set
        var callback: ICallback? = null
            private set
        var langId = -1
            private set
        var text: String? = null
            private set
        var audioPath: String? = null
            private set
        var playSpeed = 1f
            private set

        /**
        * Set synthesis user session.
        * if you use same synthesis model to synthesis speech , you can use session to separate every synthesis.
        */
        fun session(session: Int): Property {
            this.session = session
            return this
        }

        /**
        * Set the play speed of synthesis.
        */
        fun playSpeed(speed: Float): Property {
            playSpeed = speed
            return this
        }

        /**
         * Set audio path for this synthesis.
         */
        fun audioPath(path: String?): Property {
            audioPath = path
            return this
        }

        /**
         * Set synthesis text
         */
        fun text(text: String): Property {
            this.text = text
            return this
        }

        /**
         * Set synthesis language id
         */
        fun langId(langId: Int): Property {
            this.langId = langId
            return this
        }

        /**
         * set synthesis callback
         */
        fun callback(callback: ICallback): Property {
            this.callback = callback
            return this
        }

        /**
         * Create synthesis model
         */
        fun build(): LocalSynthesisModel {
            return this@LocalSynthesisModel.build()
        }

        /**
         * A copy taken at start lets the shared Property be reconfigured for the next request
         * without changing what an in-flight session reports to.
         */
        fun copy(): Property {
            val property = Property()
            property.session = session
            property.callback = callback
            property.langId = langId
            property.text = text
            property.audioPath = audioPath
            property.playSpeed = playSpeed
            return property
        }
    }

    private val mProperty = Property()
    private var mSynthesis :LocalSynthesis? = null
    init {
        contextRef = WeakReference(context)
        // The engine is looked up once per model instance and reused for every start.
        mSynthesis = Engine.getLocalSynthesis(context)
    }
    /**
     * Returns true once the context is still alive and the token request has been issued, not when
     * synthesis succeeds. A non-zero token result goes to onError with that code. An unsupported
     * language is only logged and produces no callback.
     */
    override fun start(): Boolean {
        var state = false
        contextRef?.get()?.let {
            Authentication.build(it).getToken(object : Authentication.ICallback {
                override fun onResult(res: Int) {
                    if (res == 0) {
                        getRequest()?.let { request ->
                            mSynthesis?.callback(SynthesisCallback(mProperty.session))
                            mSynthesis?.ttsAudioCallback(audioCallback)
                            //for test synthesis time
                            synthesisStartTime = System.currentTimeMillis()
                            // Registered before startSynthesis so events raised during the call
                            // can find the entry; each entry holds its own copy of the Property.
                            mSessions.put(mProperty.session, mProperty.copy())
                            Logger.d("local start synthesis, request: " + request)
                            mSynthesis?.startSynthesis(request)
                        }
                    } else {
                        // The error goes to the shared Property's callback, because no session
                        // entry has been stored yet.
                        mProperty.callback?.onError(res, mProperty.session)
                    }
                }
            })
            state = true
        }
        return state
    }

    override fun stop(): Boolean {
        Logger.i("local stop synthesis")
        // Stopping does not clear mSessions; entries are removed only when the engine reports
        // finish or error.
        mSynthesis?.stopSynthesis()
        return true
    }

    override fun cancel(): Boolean {
        return false
    }

    /**
     * Clearing the companion reference makes the next creator call construct a fresh model;
     * contextRef is left as is.
     */
    override fun destroy() {
        mSynthesis?.destroy()
        synthesisModel = null
    }

    /**
     * Overwritten on each start and used only to log the milliseconds until onStarted. With two
     * sessions in flight, the log measures from the later start.
     */
    private var synthesisStartTime = System.currentTimeMillis()
    /**
     * current holds the session of the start that installed this callback. onFinished has no
     * session argument, so it uses that value instead.
     */
    private inner class SynthesisCallback(private val current: Int) : ISynthesisCallback {
        override fun onStarted(session: Int) {
            mSessions.get(session)?.callback?.onStarted(session)
            Logger.d("synthesis time, onStarted :" +(System.currentTimeMillis() - synthesisStartTime))
        }

        override fun onError(session: Int, code: Int) {
            Logger.w("local synthesis error : $code, sessoion : $session")
            mSessions.get(session)?.let { property ->
                property.callback?.onError(code, session)
                // After removal, later audio or finish events for this session find no entry and
                // are only logged.
                mSessions.remove(session)
            }
        }
        // Audio is taken from the file path given to audioCallback, so raw buffers arriving here
        // are ignored.
        override fun onMP3Audio(audio: ByteArray) {

        }
        override fun onPaused() {
        }
        override fun onPCMAudio(audio: ByteArray) { }

        override fun onResumed() {
        }

        override fun onFinished() {
            mSessions.get(current)?.let {session->
                Logger.i("local synthesis finish : $current")
                session.callback?.onFinished(current)
                mSessions.remove(current)
            }?:Logger.d("local synthesis finish, property is null")
        }
    }
    /**
     * Returns null if the context has been collected or ConfigUtils has no offline language for
     * langId. It reads text with !!, so text must have been set, which build checks.
     */
    private fun getRequest(): SynthesisData? {
        var synthesis: SynthesisData? = null
        contextRef?.get()?.let { context->
            ConfigUtils.getOfflineLanguage(context, mProperty.langId)?.let {language->
                synthesis = SynthesisData(language, mProperty.text!!, false, mProperty.session, mProperty.playSpeed)
            } ?: Logger.w("local synthesis, no support language : "+mProperty.langId)
        }

        return synthesis
    }
    /**
     * Keyed by session number; starting again with a session number still in use replaces the
     * earlier entry.
     */
    private val mSessions = SparseArray<Property>()
    private val audioCallback = object : ITTSAudioCallback {
        // Moves the engine's output file to the session's audioPath and reports the new path. If
        // audioPath is null or empty, nothing is reported and the engine's file is left in place.
        override fun onTTSAudio(session: Int, audioType: Int, audioPath: String) {
            mSessions.get(session)?.let { property ->
                    if (property.audioPath != null && property.audioPath!!.isNotEmpty()) {
                        try {
                            val target = File(property.audioPath)
                            val source = File(audioPath)
                            // Overwrites an existing target; if moving throws, onAudio gets a null
                            // reply.
                            FileUtil.move(source, target, true)
                            Logger.i("local synsthesis on audio")
                            property.callback?.onAudio(SynthesisReply(session, property.langId, audioType, target.path))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            property.callback?.onAudio(null)
                        }
                    } else {
                        Logger.i("local sysnthesis target is null")
                    }
            }?: Logger.i("local sysnthesis property is null")

        }
    }

    /**
     * For example, langId -1 or text "" throws InvalidParameterException; otherwise the same model
     * is returned for start.
     */
    private fun build(): LocalSynthesisModel {
        if (mProperty.langId < 0) {
            throw InvalidParameterException("Invalid synthesis language id = ${mProperty.langId}")
        }
        if (mProperty.text.isNullOrEmpty()) {
            throw InvalidParameterException("Invalid synthesis text = ${mProperty.text}")
        }
        return this
    }
}
