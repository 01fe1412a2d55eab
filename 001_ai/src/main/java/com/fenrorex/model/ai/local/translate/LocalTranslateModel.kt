/*
 * Wraps an offline text-translation engine as one shared model configured through a fluent
 * Property. build checks both language ids and the text. The constructor obtains the engine and
 * starts it, so it runs before any request. start requests an auth token asynchronously; on
 * success it maps both ids to offline languages, queues a TransRequest, and results arrive through
 * translateCallback. startSynch does the same on the calling thread, using a synchronous token and
 * a synchronous translation, and returns the reply directly. All asynchronous events go to
 * whatever callback the shared Property holds at that moment.
 */
package com.fenrorex.model.ai.local.translate

import android.content.Context

import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.translate.ICallback
import com.fenrorex.model.ai.translate.TranslateReply
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.offline.LocalTranslate
import com.fenrorex.universal.translate.ITranslateCallback
import com.fenrorex.universal.utils.ConfigUtils

import java.lang.ref.WeakReference
import java.security.InvalidParameterException

/**
*the model of local translate
* */
class LocalTranslateModel private constructor(context: Context) : IModel<LocalTranslateModel.Property> {
    companion object {
        private var contextRef: WeakReference<Context>? = null
        private var translateModel: LocalTranslateModel? = null
        /**
         * If the collected-context check finds contextRef empty, the old model and its engine are
         * destroyed and a new model is built with this context.
         */
        fun creator(context: Context): Property {
            if(contextRef?.get() ==  null){
                release()
            }
            if (translateModel == null) {
                synchronized(LocalTranslateModel::class.java) {
                    if (translateModel == null) {
                        translateModel = LocalTranslateModel(context)
                    }
                }
            }
            // Every caller receives the same mProperty, so settings persist until overwritten.
            return translateModel!!.mProperty
        }
        fun release() {
            Logger.d("release local translate model")
            translateModel?.destroy()
            translateModel = null
        }
    }
    /**
     * Model property for this model
     */
    inner class Property : IProperty {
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


        fun session(session:Int) : Property {
            this.session = session
            return this
        }
        fun srcLangId(langId: Int): Property {
            this.srcLangId = langId
            return this
        }
        fun dstLangId(langId: Int): Property {
            this.dstLangId = langId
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

        fun build(): LocalTranslateModel {
            return this@LocalTranslateModel.build()
        }
    }
    private val mProperty = Property()
    private val mTranslate: LocalTranslate
    /**
     * Reset after each queued request and used only for the elapsed-time log in onResult.
     */
    private var translateStartTime = System.currentTimeMillis()

    /**
     * Create translate model
     */
    init {
        Logger.i("create local translate model")
        contextRef = WeakReference(context)
        mTranslate = Engine.getLocalTranslate(context)
        mTranslate.start()
    }

    /**
     * Events are not matched by session. Each event goes to the callback currently set on
     * mProperty, so changing the callback before a result arrives redirects that result.
     */
    private val translateCallback = object : ITranslateCallback {
        override fun onException(session: Int, code: Int) {
            Logger.e("local translate exception : $code, session: $session")
            mProperty.callback?.onError(code, session)
        }

        override fun onResult(result: TransRespone){
            Logger.d("local translate time:" +(System.currentTimeMillis() - translateStartTime))
            mProperty.callback?.onResult(getReply(result)!!)
        }

        override fun onError(session: Int, code: Int) {
            Logger.w("local translate error : $code, session: $session")
            mProperty.callback?.onError(code, session)
        }
    }
    /**
     * Returns true when the context is alive and the token request has been issued. A failed token
     * result is passed to onError with its code. If no request can be built, onError gets code
     * 58001.
     */
    override fun start(): Boolean {
        var state = false
        contextRef?.get()?.let {
            state = true
            Authentication.build(it).getToken(object : Authentication.ICallback {
                override fun onResult(res: Int) {
                    if (res == 0) {
                        getRequest()?.let { request ->
                            mTranslate.callback(translateCallback)
                            // The callback is installed before the task is queued so that early
                            // results have a receiver.
                            mTranslate.putTask(request)
                            Logger.d("local TransRequest: "+request)
                            translateStartTime = System.currentTimeMillis()
                        }
                            ?: {
                                state = false
                                Logger.w("local translate request is null")
                                mProperty.callback?.onError(58001, mProperty.session)
                            }.invoke()
                    } else
                        mProperty.callback?.onError(res, mProperty.session)
                }
            })
        }
        return state
    }

    override fun cancel(): Boolean {
        return false
    }

    override fun stop(): Boolean {
        return false
    }

    /**
     * Stops the engine started in init and clears the companion reference, so the next creator
     * call constructs a new model.
     */
    override fun destroy() {
        Logger.d("destroy local translate model")
        mTranslate.destroy()
        translateModel = null
    }

    //本地翻译支持同步翻译
    fun startSynch(): TranslateReply? {
        // Returns null if the context is gone, if the token check fails (after onError), or if no
        // request can be built (with no callback). Otherwise it returns the engine's result
        // converted by getReply.
        var reply: TranslateReply? = null
        contextRef?.get()?.let { context->
            val res = Authentication.build(context).getTokenSynch()
            if (res == 0) {
                getRequest()?.let { request ->
                    mTranslate.callback(translateCallback)
                    val result = mTranslate.synchTranslate(request)
                    reply = getReply(result)
                }
            } else
                mProperty.callback?.onError(res, mProperty.session)
        }

        return reply
    }
    private fun getReply(respone: TransRespone?): TranslateReply? {
        // A null response gives a null reply. A missing source or target language becomes id -1 in
        // the reply.
        return if (respone == null) null else TranslateReply(respone.session, respone.srcLang?.id?:-1, respone.dstLang?.id ?: -1, respone.text, respone.srcText)
    }

    /**
     * Both ids must map to offline languages. Otherwise the failing id is logged and null is
     * returned; for example, srcLangId 3 with no offline mapping logs 3, and dst is never looked
     * up.
     */
    private fun getRequest(): TransRequest? {
        var request: TransRequest? = null
        contextRef?.get()?.let {
            ConfigUtils.getOfflineLanguage(it, mProperty.srcLangId)?.let { src ->
                ConfigUtils.getOfflineLanguage(it, mProperty.dstLangId)?.let { dst ->
                    request = TransRequest(mProperty.session, src, dst, mProperty.text!!)
                } ?: Logger.w("local translate, no support language " + mProperty.dstLangId)
            } ?: Logger.w("local translate, no support language " + mProperty.srcLangId)
        } ?: Logger.w("local translate, invalid context")

        return request
    }
    /**
     * Validation throws before the model is returned, so invalid settings are caught before start.
     */
    private fun build(): LocalTranslateModel {
        checkProperty()
        return this@LocalTranslateModel
    }

    /**
     * Check model property
     */
    private fun checkProperty() {
        // Ids below zero, including the default -1, mean the id was never set; text must also be
        // non-empty.
        if (mProperty.srcLangId < 0)
            throw InvalidParameterException("Invalid source language id = " + mProperty.srcLangId)
        if (mProperty.dstLangId < 0)
            throw InvalidParameterException("Invalid traget language id = " + mProperty.dstLangId)
        if (mProperty.text.isNullOrEmpty())
            throw InvalidParameterException("Invalid translate text = " + mProperty.text)
    }
}
