/*
 * Wraps a translation engine in one process-wide instance that callers configure through a chained
 * Property builder and then run either asynchronously or synchronously. creator returns that
 * instance's builder, build checks the builder values, and start gets an authentication token
 * before turning the stored language ids and text into a TransRequest for the engine. Results and
 * errors from the engine come back through a single ITranslateCallback created at construction. It
 * converts each response into a TranslateReply and passes it to whatever callback the Property
 * holds at that moment. The context is held only through a weak reference, so each operation first
 * checks that it is still available.
 */
package com.fenrorex.model.ai.translate

import android.content.Context
import android.text.TextUtils

import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.translate.ITranslateCallback
import com.fenrorex.universal.translate.Translate
import com.fenrorex.universal.utils.ConfigUtils

import java.lang.ref.WeakReference
import java.security.InvalidParameterException

class TranslateModel private constructor(context: Context) : IModel<TranslateModel.Property> {


    /**
     * Reset when a task is queued in start so that onResult can log the elapsed time; the initial
     * value only matters if a result arrives before any start.
     */
    private var translateStartTime = System.currentTimeMillis()

    private val mProperty: TranslateModel.Property
    private val mTranslate: Translate
    private val translateCallback: ITranslateCallback

    companion object {

        private var translateModel: TranslateModel? = null

        private var contextRef: WeakReference<Context>? = null

        /**
         * Returns the shared builder rather than the model, and reuses the instance between calls.
         * Values set by an earlier caller therefore stay in place, except defaultProvider, which
         * is reset to -1 on every call.
         */
        fun creator(context: Context): Property {
            // If the context has been collected, the old instance can no longer build requests, so
            // it is torn down and recreated with the new context.
            if (contextRef?.get() == null) {
                release()
            }
            // Double-checked creation: the outer test skips locking once an instance exists, and
            // the inner test repeats the check under the class lock before constructing.
            if (translateModel == null) {
                synchronized(TranslateModel::class.java) {
                    if (translateModel == null) {
                        translateModel = TranslateModel(context)
                    }
                }
            }
            translateModel?.mProperty?.defaultProvider(-1)
            return translateModel?.mProperty ?: throw NullPointerException()
        }

        /**
         * Does nothing beyond logging when no instance exists.
         */
        fun release() {
            Logger.d("release translate model")
            translateModel?.destroy()
            translateModel = null
        }
    }

    init {
        Logger.i("create translate model")
        mProperty = Property()
        // contextRef lives in the companion object, so constructing an instance replaces the
        // reference that every later request uses.
        contextRef = WeakReference(context)
        mTranslate = Engine.getTranslate(context)
        // The engine is started once here and stays running until destroy.
        mTranslate.start()
        translateCallback = object : ITranslateCallback {
            // Both onError and onException report the same way, passing the error code first and
            // the session second, which is the reverse of this interface's order.
            override fun onError(session: Int, error: Int) {
                Logger.w("translate error : $error, session: $session")
                mProperty.callback?.onError(error, session)
            }

            override fun onException(session: Int, error: Int) {
                Logger.e("translate exception : $error, session: $session")
                mProperty.callback?.onError(error, session)
            }

            // Results for every session go to the current Property callback, so changing the
            // callback while a task is pending redirects that task's result.
            override fun onResult(respone: TransRespone) {
                Logger.d("translate time:" + (System.currentTimeMillis() - translateStartTime))
                mProperty.callback?.onResult(getReply(respone))
            }
        }
    }

    /**
     * Returns true as soon as a live context exists. The token request then finishes through the
     * callback, and any later failure reaches the caller only through onError with the Property's
     * session.
     */
    override fun start(): Boolean {
        var ret = false
        val context = contextRef?.get()
        if (null != context) {
            ret = true
            Authentication.build(context).getToken(object :Authentication.ICallback{
                override fun onResult(error: Int) {
                    // Zero means the token was obtained; any other value is passed on to the
                    // caller unchanged as the error code.
                    if (error == 0) {
                        val request = getRequest()
                        if (null != request) {
                            // The converter callback is registered before each task, and the
                            // Property's isClearTask flag is passed along with the request.
                            mTranslate.callback(translateCallback)
                            mTranslate.putTask(request, mProperty.isClearTask)
                            Logger.d("TransRequest: $request")
                            translateStartTime = System.currentTimeMillis()
                            return
                        }
                        // only affects the result when the token callback runs synchronously
                        ret = false
                        Logger.w("translate request is null")
                        // 58001: no valid request could be built
                        mProperty.callback?.onError(58001, mProperty.session)
                    }else{
                        mProperty.callback?.onError(error, mProperty.session)
                    }
                }
            })
        }
        return ret
    }

    override fun cancel(): Boolean {
        // Not supported; always reports false.
        return false
    }

    override fun stop(): Boolean {
        return false
    }

    override fun destroy() {
        Logger.d("destroy translate model")
        mTranslate.destroy()
        // Clearing the singleton makes the next creator call build a fresh instance and engine.
        translateModel = null
    }

    /**
     * 同步方式
     * @return TranslateReply?
     */
    fun startSynch():TranslateReply?{
        // Blocking variant that waits for the token and the translation on the calling thread and
        // returns the reply directly. It returns null when the context is gone, when the token
        // fails (after reporting the code), or when no request can be built.
        return contextRef?.get()?.let {
            val errorCode = Authentication.build(it).getTokenSynch()
            if (errorCode == 0) {
                val request = getRequest()
                if (null != request) {
                    mTranslate.callback(translateCallback)
                    return getReply(mTranslate.synchTranslate(request))

                }
            } else {
                mProperty.callback?.onError(errorCode, mProperty.session)
            }
            return null
        }
    }

    /**
     * A missing source or target language maps to -1, the same value used for an unset language
     * id.
     */
    private fun getReply(response: TransRespone?): TranslateReply? = response?.let {
        return TranslateReply(
                it.session,
                it.srcLang?.id ?: -1,
                it.dstLang?.id ?: -1,
                it.text, it.srcText)
    }

    /**
     * Each language id is looked up in the language table first; if that fails, a language is
     * generated from the OCR config's tts and nmt providers. Logs the id that failed and returns
     * null when either language is unresolved or the context is gone.
     */
    private fun getRequest(): TransRequest? = contextRef?.get()?.let {
        var srcLanguage = ConfigUtils.getLanguage(it, mProperty.srcLangId)

            if (srcLanguage == null) {
                ConfigUtils.getOCRConfig(it, mProperty.srcLangId)?.let { ocrConfig ->
                    srcLanguage = ConfigUtils.generateLanguage(it, mProperty.srcLangId, ocrConfig.ttsProvider, ocrConfig.nmtProvider)
                }
            }
            if (srcLanguage != null) {
                var dstLanguage = ConfigUtils.getLanguage(it, mProperty.dstLangId)
                if (dstLanguage == null) {
                    ConfigUtils.getOCRConfig(it, mProperty.dstLangId)?.let { ocrConfig ->
                        dstLanguage = ConfigUtils.generateLanguage(it, mProperty.dstLangId, ocrConfig.ttsProvider, ocrConfig.nmtProvider)
                    }
                }
                if (dstLanguage != null) {
                    // Throws NullPointerException if text was never set; build rejects empty text,
                    // but start does not call build. The language checks cannot throw here because
                    // both were tested above.
                    return TransRequest(mProperty.session, srcLanguage ?: throw NullPointerException(),
                            dstLanguage?:throw NullPointerException(),
                            mProperty.text ?: throw NullPointerException()).also {
                        it.defaultProvider = mProperty.defaultProvider
                    }
                } else {
                    Logger.w("translate, no support language ${mProperty.dstLangId}")
                }
            } else {
                Logger.w("translate, no support language ${mProperty.srcLangId}")
            }

        return null
    } ?: run {
        Logger.w("translate, invalid context")
        null
    }

    private fun build(): TranslateModel {
        // Validation runs only here; start and startSynch do not repeat it.
        checkProperty()
        return this
    }

    private fun checkProperty() {
        // Checked in order, so only the first failing field is reported; for example, srcLangId -1
        // together with empty text throws for the source id.
        if (mProperty.srcLangId < 0) {
            throw InvalidParameterException("Invalid source language id = ${mProperty.srcLangId}")
        } else if (mProperty.dstLangId < 0) {
            throw InvalidParameterException("Invalid traget language id = ${mProperty.dstLangId}")
        } else if (TextUtils.isEmpty(mProperty.text)) {
            throw InvalidParameterException("Invalid translate text = ${mProperty.text}")
        }
    }

    /**
     * An inner class so that its build can validate the enclosing model; the setters return this
     * for chaining, and they are the only way to change the fields.
     */
    inner class Property : IProperty {
        /**
         * Carried in the request and echoed in error callbacks, so a caller can match replies to
         * tasks.
         */
        var session = 0
            private set
        var srcLangId = -1
            private set
        var dstLangId = -1
            private set
        var text: String? = null
            private set
        var callback: ICallback? = null
            private set
        var defaultProvider = -1
            private set
        var isClearTask = false
            private set

        fun clearTask(isClear: Boolean): Property {
            isClearTask = isClear
            return this
        }

        fun defaultProvider(provider: Int): Property {
            defaultProvider = provider
            return this
        }

        fun session(session: Int): Property {
            this.session = session
            return this
        }

        fun srcLangId(id: Int): Property {
            this.srcLangId = id
            return this
        }

        fun dstLangId(id: Int): Property {
            this.dstLangId = id
            return this
        }

        fun text(text: String): Property {
            this.text = text
            return this
        }

        fun callback(callback: ICallback?): Property {
            this.callback = callback
            return this
        }

        fun build(): TranslateModel {
            return this@TranslateModel.build()
        }
    }

}
