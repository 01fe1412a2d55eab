/*
 * Wraps the Synthesis engine in one shared instance that turns a text request into spoken audio
 * and passes engine events on to the caller's callback. Callers get the shared Property builder
 * from creator, set text, language id, session, audio path and callback, and may call build to
 * check the fields. They then submit with start, which first fetches a token, or with putTask.
 * Each submission stores a copy of the builder under its session id in mSessions, and engine
 * callbacks look up that copy to route audio, start, error and finish events. Error and finish
 * remove the entry.
 */
package com.fenrorex.model.ai.synthesis

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.Synthesis
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.utils.ConfigUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.security.InvalidParameterException

/**
 * <p>
 *     Description:语音合成模块
 * </p>
 *
 */
class SynthesisModel private constructor(context: Context) : IModel<SynthesisModel.Property> {

    companion object {

        private var synthesisModel: SynthesisModel? = null
        /**
         * Held weakly so the shared instance does not keep the context alive; a cleared reference
         * makes creator rebuild the model.
         */
        private var contextRef: WeakReference<Context>? = null

        /**
         * 创建合成工具类
         */
        fun creator(context: Context): Property {
            // If the context from the earlier creation has been collected, the old model is
            // destroyed so a new one is built from this context; while that context lives, the
            // context passed here is ignored.
            if (contextRef?.get() == null) {
                release()
            }
            if (synthesisModel == null) {
                synchronized(SynthesisModel::class.java) {
                    if (synthesisModel == null) {
                        synthesisModel = SynthesisModel(context)
                    }
                }
            }
            // Every caller gets the same Property object, so settings left by an earlier caller
            // stay in place until they are overwritten.
            return synthesisModel!!.mProperty
        }

        /**
         * 销毁
         */
        fun release() {
            synthesisModel?.destroy()
            synthesisModel = null
        }
    }

    private val mProperty = Property()
    /**
     * Maps session id to the snapshot taken at submission, so engine callbacks report the settings
     * that were in force for that request.
     */
    private val mSessions = SparseArray<Property>()
    /**
     * Used only to log the time from submission to onStarted.
     */
    private var synthesisStartTime = System.currentTimeMillis()

    /**
     * 合成语音音频回调
     */
    private val audioCallback = object : ITTSAudioCallback {
        override fun onTTSAudio(session: Int, type: Int, path: String) {
            val property = mSessions[session]
            Logger.i("onTTSAudio : $session")
            if (property != null) {
                var audioPath = property.audioPath
                // Type 1 swaps the extension to .mp3 and type 2 to .pcm, e.g. "/x/out.wav" with
                // type 1 becomes "/x/out.mp3"; paths without a dot and other types keep the path
                // unchanged.
                if (type == 1) {
                    if (!TextUtils.isEmpty(audioPath) && audioPath!!.contains(".")) {
                        val index = audioPath.lastIndexOf(".")
                        audioPath = audioPath.substring(0, index) + ".mp3"
                    }
                } else if (type == 2) {
                    if (!TextUtils.isEmpty(audioPath) && audioPath!!.contains(".")) {
                        val index = audioPath.lastIndexOf(".")
                        audioPath = audioPath.substring(0, index) + ".pcm"
                    }
                }
                if (!TextUtils.isEmpty(audioPath)) {
                    val srcFile = File(path)
                    var reply: SynthesisReply? = null
                    if (srcFile.exists()) {
                        val dstFile = File(audioPath)
                        // The engine's file is appended, not copied over, so repeated audio events
                        // for one session build up one file, and any bytes already at that path
                        // are kept ahead of them.
                        val success = appendFile(srcFile, dstFile)
                        if (success) {
                            reply = SynthesisReply(session, property.langId, type, dstFile.path)
                        } else {
                            Logger.w("copy synthesis audio file failure, source: $path , target: ${property.audioPath}")
                        }
                    } else {
                        Logger.w("invalid synthesis audio file $path")
                    }
                    // The reply is null when the engine file is missing or the append failed, so
                    // onAudio must accept null.
                    property.callback?.onAudio(reply)
                } else {
                    Logger.i("onTTSAudio The save audio path is null")
                }
            } else {
                Logger.i("onTTSAudio property is null")
            }
        }
    }

    /**
     * Registers the engine callbacks once at creation; start and putTask register new ones before
     * each submission.
     */
    init {
        contextRef = WeakReference(context)
        Logger.i("create synthesis model")
        // 初始化合成对象
        Engine.getSynthesis(context)
        // 设置音频高级回调
        Synthesis.ttsAudioCallback(audioCallback)
        // 合成
        Synthesis.callback(SynthesisCallback(0))
    }

    /**
     * 内部合成回调
     */
    private inner class SynthesisCallback(private val current: Int) : ISynthesisCallback {

        override fun onPaused() {
        }

        override fun onStarted(session: Int) {
            val property = mSessions[session]
            if (property != null) {
                property.callback?.onStarted(session)
            }
            Logger.d("synthesis time, onStarted :${System.currentTimeMillis() - synthesisStartTime}")
        }

        override fun onResumed() {
        }

        /**
         * Removing the entry here means a later finish event cannot match this session.
         */
        override fun onError(session: Int, error: Int) {
            Logger.w("synthesis error : $error, sessoion : $session")
            val property = mSessions[session]
            if (property != null) {
                property.callback?.onError(error, session)
                mSessions.remove(session)
            }
        }

        override fun onMP3Audio(mp3Buffer: ByteArray) {
        }

        override fun onFinished() {
            // The finish event carries no session id, so it goes to the smallest session id still
            // stored, whichever request actually finished.
            val session = firstSession()
            val property = mSessions[session]
            if (property != null) {
                Logger.i("synthesis finish : $session")
                property.callback?.onFinished(session)
                mSessions.remove(session)
            } else {
                Logger.d("synthesis finish, property is null")
            }
        }

        override fun onPCMAudio(pcmBuffer: ByteArray) {
        }
    }

    /**
     * 获取开始合成的第一个
     */
    private fun firstSession(): Int {
        // Stays -1 when no sessions are stored; the lookup in onFinished then finds nothing unless
        // -1 was used as a session id.
        var session = -1
        try {
            val list = mutableListOf<Int>()
            for (i in 0..(mSessions.size() - 1)) {
                list.add(mSessions.keyAt(i))
            }
            if (list.size > 0) {
                // Sorting descending and taking the last entry gives the minimum; keys 7, 3, 5
                // sort to 7, 5, 3 and yield 3.
                list.sortDescending()
                session = list[list.size - 1]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return session
    }

    /**
     * Returns true once the token request is issued while the context is alive, not when synthesis
     * starts; results arrive only through the callbacks.
     */
    override fun start(): Boolean {
        return contextRef?.get()?.let {
            Authentication.build(it).getToken(object : Authentication.ICallback {

                override fun onResult(code: Int) {
                    if (code == 0) { // success
                        // mProperty is read when the token result arrives, so builder changes made
                        // after start apply to this request; if no language is found, nothing is
                        // submitted and no callback fires.
                        getRequest()?.also {
                            Synthesis.callback(SynthesisCallback(mProperty.session))
                            // 设置音频高级回调
                            Synthesis.ttsAudioCallback(audioCallback)
                            // 合成
                            synthesisStartTime = System.currentTimeMillis()
                            // Each session id maps to a copy of mProperty, so later builder calls
                            // do not change what earlier queued sessions report.
                            mSessions.put(mProperty.session, mProperty.copy())
                            Logger.d("start synthesis, request: $it")

                            Synthesis.autoPlay(mProperty.isAutoPlay)
                            Synthesis.startSynthesis(it)
                        }
                    } else {
                        // A failed token is reported with the session currently set on the
                        // builder.
                        mProperty.callback?.onError(code, mProperty.session)
                    }
                }
            })
            true
        } ?: false
    }

    override fun stop(): Boolean {
        Logger.d("stop synthesis")
        Synthesis.stopSynthesis()
        return true
    }

    /**
     * Always false, so callers cannot rely on cancel to stop synthesis.
     */
    override fun cancel(): Boolean {
        // synthesis has no cancel method
        return false
    }

    override fun destroy() {
        Logger.d("destroy synthesis")
        Synthesis.destroy()
        // Clears the shared instance so the next creator call builds a new model; contextRef is
        // left as it is.
        synthesisModel = null
    }

    /**
     * 加入合成任务队列
     */
    fun putTask(): Boolean {
        // Unlike start, this submits at once without fetching a token and returns false when the
        // context is gone or no language could be resolved.
        return getRequest()?.also {
            Synthesis.callback(SynthesisCallback(mProperty.session))
            // 设置音频高级回调
            Synthesis.ttsAudioCallback(audioCallback)
            mSessions.put(mProperty.session, mProperty.copy())
            Synthesis.putSynthesis(it)
        } != null
    }

    /**
     * 配置获取参数
     */
    private fun getRequest(): SynthesisData? {
        return contextRef?.get()?.let { context ->
            var language = ConfigUtils.getLanguage(context, mProperty.langId)
            if (language == null) {
                // When no language is configured for the id, one is generated from the providers
                // in the OCR config, if that config exists.
                ConfigUtils.getOCRConfig(context, mProperty.langId)?.let { config ->
                    language = ConfigUtils.generateLanguage(context, mProperty.langId, config.ttsProvider, config.nmtProvider)
                }
            }
            language?.let {
                // Text must be set before start or putTask; this path does not go through build,
                // so unset text throws here.
                SynthesisData(it, mProperty.text!!, false, mProperty.session, mProperty.playSpeed)
            }
        }
    }

    private fun appendFile(srcFile: File, dstFile: File): Boolean {
        var success = false
        var inStream: InputStream? = null
        var randomFile: RandomAccessFile? = null
        try {
            if (srcFile.exists()) {
                if (!dstFile.exists()) {
                    // Creates missing parent directories before creating the empty target file.
                    if (!dstFile.parentFile.exists()) {
                        dstFile.parentFile.mkdirs()
                    }
                    dstFile.createNewFile()
                }

                randomFile = RandomAccessFile(dstFile, "rw")
                // Seeking to the current length makes every write land after the existing content.
                randomFile.seek(randomFile.length())
                inStream = FileInputStream(srcFile)
                val buffer = ByteArray(8 * 1024)
                var count = 0
                // read returns -1 at end of stream, which ends the loop.
                while ((inStream.read(buffer)).also { count = it } > 0) {
                    randomFile.write(buffer, 0, count)
                }
                // Set only when the whole source was written; any IOException leaves it false.
                success = true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inStream?.close()
                randomFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return success
    }

    /**
     * build
     */
    private fun build(): SynthesisModel {
        // Rejects a negative language id and empty or unset text with InvalidParameterException,
        // and returns this model so a chain can continue with start.
        if (mProperty.langId < 0) {
            throw InvalidParameterException("Invalid synthesis language id = ${mProperty.langId}")
        }

        if (TextUtils.isEmpty(mProperty.text)) {
            throw InvalidParameterException("Invalid synthesis text = ${mProperty.text}")
        }
        return this
    }

    /**
     * Each setter returns this for chaining; the private setters mean only these methods and copy
     * change the fields.
     */
    inner class Property : IProperty {

        fun playSpeed(speed: Float): Property {
            this.playSpeed = speed
            return this
        }

        fun autoPlay(autoPlay: Boolean): Property {
            this.isAutoPlay = autoPlay
            return this
        }

        fun audioPath(audioPath: String?): Property {
            this.audioPath = audioPath
            return this
        }

        fun text(text: String): Property {
            this.text = text
            return this
        }

        fun langId(id: Int): Property {
            this.langId = id
            return this
        }

        fun session(session: Int): Property {
            this.session = session
            return this
        }

        fun callback(callback: ICallback): Property {
            this.callback = callback
            return this
        }

        fun build(): SynthesisModel {
            return this@SynthesisModel.build()
        }

        /**
         * Invoked from engine callbacks for the session this snapshot belongs to.
         */
        var callback: ICallback? = null
            private set
        var langId: Int = -1
            private set
        var text: String? = null
            private set
        var audioPath: String? = null
            private set
        var isAutoPlay: Boolean = true
            private set
        /**
         * Defaults to 0, so submissions that never set a session share one key and each put
         * replaces the earlier entry.
         */
        var session: Int = 0
            private set

        var isFinish = false
        var playSpeed = 1f
            private set

        /**
         * Makes a shallow snapshot: the callback object is shared with the builder, while the
         * other values are copied.
         */
        fun copy(): Property {
            val property = Property()
            property.callback = callback
            property.langId = langId
            property.text = text
            property.audioPath = audioPath
            property.isAutoPlay = isAutoPlay
            property.session = session
            property.isFinish = isFinish
            property.playSpeed = playSpeed
            return property
        }
    }
}
