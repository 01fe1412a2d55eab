/*
 * Runs on-device OCR through one process-wide instance. creator returns that instance's Property
 * builder, and the caller sets session, language, image path, line mode and callback on it.
 * build() then yields the model, whose start() obtains an authentication token before it
 * recognizes. The recognizer's results and errors, along with authentication failures, are relayed
 * to the ICallback held in that Property. Because one Property is reused, values set for an
 * earlier request stay in place until they are overwritten.
 */
package com.fenrorex.model.ai.local

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.entity.ocr.OCRRequest
import com.fenrorex.universal.entity.ocr.OCRRespond
import com.fenrorex.universal.ocr.IOCRCallback
import com.fenrorex.universal.ocr.OCRRecognizer
import com.fenrorex.universal.utils.ConfigUtils
import java.lang.ref.WeakReference

class LocalOCRModel private constructor(context: Context) : IModel<LocalOCRModel.Property> {

    companion object {

        private var contextRef: WeakReference<Context>? = null

        private var ocrModel: LocalOCRModel? = null

        fun creator(context: Context): Property {

            // A cleared or never-set context reference drops the current instance, so a new one is
            // built against the context passed here.
            if (contextRef?.get() == null) {
                release()
            }

            if (null == ocrModel) {
                synchronized(LocalOCRModel::class.java) {
                    if (null == ocrModel) {
                        ocrModel = LocalOCRModel(context)
                    }
                }
            }
            // Callers receive the same Property object for as long as the instance lives, not a
            // fresh builder.
            return ocrModel!!.mProperty
        }

        fun release() {
            // destroy() is empty here, so releasing only forgets the instance.
            ocrModel?.destroy()
            ocrModel = null
        }

    }

    inner class Property : IProperty {

        var session = 0
            private set

        var langId = 0
            private set

        var imagePath = ""
            private set

        var callback: ICallback? = null
            private set

        var lineMode = 0
            private set

        fun callback(callback: ICallback?): Property {
            this.callback = callback
            return this
        }

        fun lineMode(mode: Int) :Property{
            this.lineMode = mode
            return this
        }


        fun langId(langId: Int): Property {
            this.langId = langId
            return this
        }

        fun imagePath(imagePath: String): Property {
            this.imagePath = imagePath
            return this
        }

        fun session(session: Int): Property {
            this.session = session
            return this
        }

        fun build() = this@LocalOCRModel.build()
    }

    private val mProperty = Property()

    private val mRecognize: OCRRecognizer

    init {

        contextRef = WeakReference(context)
        mRecognize = Engine.getLocalOCRRecognizer(context)

        // Translates recognizer output: only the first word's text is kept, and absent fields
        // become 0 or an empty string; errors pass through unchanged.
        mRecognize.callback(object : IOCRCallback {
            override fun onError(session: Int, errorCode: Int) {
                mProperty.callback?.onError(session, errorCode)
            }

            override fun onResult(body: OCRRespond?) {
                val result = LocalOCRReply()
                result.langId = body?.langId ?: 0
                result.text = body?.words?.firstOrNull()?.text ?: ""
                result.session = body?.session ?: 0
                mProperty.callback?.onResult(result)
            }
        })
    }

    override fun start(): Boolean {
        // Only true when the token callback is delivered before getToken returns
        var ret = false
        Logger.i("start")
        // If the context has been collected, nothing runs and start returns false.
        contextRef?.get()?.run {
            Authentication.build(this).getToken(object : Authentication.ICallback {
                override fun onResult(code: Int) {
                    when {
                        code == 0 -> {
                            ret = true
                            Logger.i("verify ok, start recognize")
                            recognize()
                        }
                        else -> {
                            Logger.w("local ocr, authentication failure : $code")
                            // An authentication failure reports the token code as the error state,
                            // tagged with the configured session.
                            mProperty.callback?.onError(mProperty.session, code)
                        }
                    }
                }
            })
        }
        return ret
    }

    /**
     * stop and cancel report success without touching the recognizer.
     */
    override fun stop() = true

    override fun cancel() = true

    override fun destroy() {}

    private fun recognize() {
        // Reads the Property at call time, so settings changed before the token arrives are the
        // ones used.
        contextRef?.get()?.run {
            Logger.i("start recognize")
            val langId = mProperty.langId
            val imagePath = mProperty.imagePath
            val request = OCRRequest().apply {
                config = ConfigUtils.getOCRConfig(this@run, langId)
                // If no config exists for the language, config stays null and this provider step
                // is skipped.
                config?.provider = 4
                this.imagePath = imagePath
                this.mode = mProperty.lineMode
                this.session = mProperty.session
            }
            mRecognize.recognize(request)
        }
    }

    fun build(): LocalOCRModel = this
}
