/*
 * Runs OCR on an image through one shared recognizer and reports the text, optionally translated,
 * through a caller callback. Callers get the Property from creator, chain its setters, call build
 * to check the language ids, then call start. start obtains an auth token and, on success,
 * recognize looks up the OCR config for the source language, registers a timeout and submits the
 * request. The recognizer callback cancels that timeout, joins or maps the recognized words,
 * translates them synchronously when the languages differ, and delivers an OCRReply or an error
 * code. mRequest and mProperty are shared by the request path, the recognizer callback and the
 * timeout handler.
 */
package com.fenrorex.model.ai.ocr

import android.content.Context

import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.Engine
import com.fenrorex.model.ai.IModel
import com.fenrorex.model.ai.IProperty
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.translate.TranslateModel
import com.fenrorex.model.ai.translate.TranslateReply
import com.fenrorex.universal.entity.ocr.OCRRequest
import com.fenrorex.universal.entity.ocr.OCRRespond
import com.fenrorex.universal.ocr.IOCRCallback
import com.fenrorex.universal.ocr.OCRRecognizer
import com.fenrorex.universal.thread.TimeoutManager
import com.fenrorex.universal.utils.ConfigUtils

import java.lang.ref.WeakReference
import java.security.InvalidParameterException
import java.util.ArrayList

class OCRModel private constructor(context: Context) : IModel<OCRModel.Property> {

    /**
     * Set as the mode of every request that recognize builds.
     */
    private val YOUDAO_OCR_TYPE = 10012
    /**
     * Passed with each request to the timeout manager; when it elapses, the session is cancelled
     * and 1006 is reported.
     */
    private val OCR_TIMEOUT = 15000

    private val mProperty = Property()                              // ocr参数
    private var mContextRef = WeakReference(context)                // 弱引用context
    private val mOCRRecognizer: OCRRecognizer                       // OCR识别实例
    private var mTimeoutManager: TimeoutManager<OCRRequest>? = null // 超时管理者实例
    /**
     * Replaced on each recognize call; both recognizer callbacks read it with !!, so they throw if
     * they fire before any request was built.
     */
    private var mRequest: OCRRequest? = null                        // ocr请求参数

    // OCR回调
    private val mOcrCallback = object : IOCRCallback {

        override fun onError(session: Int, errorCode: Int) {
            // Cancels the pending timeout first so the timeout handler does not report a second
            // error for the same request.
            mTimeoutManager?.cancel(mRequest!!)
            mProperty.callback?.onError(errorCode)
        }

        override fun onResult(body: OCRRespond?) {
            mTimeoutManager?.cancel(mRequest!!)
            // A null body falls through to the elvis branch at the end and is reported as 59001.
            body?.let {
                // In unbounded mode, all word texts are concatenated with no separator, so the
                // words "ab" and "cd" yield "abcd".
                if (!mProperty.isSupportBound) {
                    val text = StringBuilder()
                    it.words?.forEach { word ->
                        text.append(word.text)
                    }

                    // A null or empty word list, or words that are all empty, gives empty text and
                    // is reported as 59001.
                    if (text.isEmpty()) {
                        mProperty.callback?.onError(59001)
                    } else {
                        // When source and destination languages match, no translation runs and the
                        // destination text is left empty.
                        if (mProperty.srcLangId == mProperty.dstLangId) {
                            val reply = OCRReply().apply {
                                isSupportBound = false
                                boundlessSrcText = text.toString()
                                boundlessDstText = ""
                                sessionId = body.session
                            }

                            mProperty.callback?.onResult(reply)
                        } else {
                            // Blocks the callback thread until translation finishes; a null reply,
                            // for example after the context was collected, becomes an empty
                            // string.
                            val translateReply = translate(text.toString())

                            val reply = OCRReply().apply {
                                isSupportBound = false
                                boundlessSrcText = text.toString()
                                boundlessDstText = translateReply?.resultText ?: ""
                                sessionId = body.session
                            }

                            mProperty.callback?.onResult(reply)
                        }
                    }
                } else {
                    // In bound mode, each word keeps its box, and translation runs once per word,
                    // so five words in different languages mean five synchronous translate calls.
                    val words = ArrayList<OcrItemWord>()
                    it.words?.forEach { word ->
                        val wordBound = word.boundingBox.run {
                            WordBound(
                                    this.x,
                                    this.y,
                                    this.width,
                                    this.height
                            )
                        }

                        val translateWord: OcrItemWord
                        if (mProperty.srcLangId == mProperty.dstLangId) {
                            translateWord = OcrItemWord(word.text, "", wordBound)
                        } else {
                            val translateReply = translate(word.text)
                            translateWord =
                                    OcrItemWord(word.text, translateReply?.resultText ?: "", wordBound)
                        }

                        words.add(translateWord)
                    }

                    val reply = OCRReply().apply {
                        isSupportBound = true
                        sessionId = it.session
                        this.words = words
                    }

                    mProperty.callback?.onResult(reply)
                }
            } ?: mProperty.callback?.onError(59001)
        }
    }

    init {
        Logger.i("create OCR model")
        // The callback is registered before mTimeoutManager is set, which is why the callbacks
        // reach it through a safe call.
        mOCRRecognizer = Engine.getOCRRecognizer(context)
        mOCRRecognizer.callback(mOcrCallback)
        mTimeoutManager = TimeoutManager(object : TimeoutManager.ICallback<OCRRequest> {
            override fun onTimeout(session: OCRRequest) {
                Logger.e("[Error] ocr request timeout ${session.session}")
                // Cancels the timed-out session by its id and reports 1006 to the caller.
                mOCRRecognizer.cancle(session.session)
                mProperty.callback?.onError(1006)
            }
        })
    }

    /**
     * ocr调用翻译接口
     * @param text ocr的结果
     * @return TranslateReply 翻译结果封装
     */
    private fun translate(text: String): TranslateReply? {
        // Returns null without translating when the context has been collected.
        mContextRef.get()?.run {
            Logger.d(
                    "[Debug] translate request params: " +
                            "{srcLangId:${mProperty.srcLangId}," +
                            "dstLangId:${mProperty.dstLangId}," +
                            "text:$text}"
            )

            // The translate model is built without a callback and run with startSynch, reusing the
            // OCR session id and the same language pair.
            val model = TranslateModel.creator(this)
                    .srcLangId(mProperty.srcLangId)
                    .dstLangId(mProperty.dstLangId)
                    .session(mProperty.session)
                    .text(text)
                    .callback(null)
                    .build()

            return model.startSynch()
        }

        return null
    }

    private fun recognize() {
        // If the context has been collected or the language has no OCR config, the request is
        // dropped and 5006 is reported.
        val ocrConfig = mContextRef.get()?.run {
            ConfigUtils.getOCRConfig(this@run, mProperty.srcLangId)
        }

        ocrConfig?.run {
            mRequest = OCRRequest().apply {
                config = this@run
                imagePath = mProperty.imgPath
                imgData = mProperty.imgData
                session = mProperty.session
                mode = YOUDAO_OCR_TYPE
            }

            // Here this is the OCR config, so the config is logged, not the request.
            Logger.d("[Debug] OCR request config: ${JSON.toJSONString(this)}")
            // The timeout is registered before the request is submitted, so a fast result can
            // already cancel it.
            mTimeoutManager?.addTask(mRequest!!, OCR_TIMEOUT)
            mOCRRecognizer.recognize(mRequest!!)
        } ?: run {
            Logger.e("[Error] get OCRConfig instance is null")
            mProperty.callback?.onError(5006)
        }
    }

    override fun start(): Boolean {
        Logger.d("[Debug] start OCR property: $mProperty")
        var reply = false
        // If the context has been collected, nothing is requested, no callback fires and false is
        // returned.
        mContextRef.get()?.run {
            Authentication.build(this).getToken(object : Authentication.ICallback {
                override fun onResult(state: Int) {
                    if (state == 0) {
                        // reply becomes true only if getToken calls back before start returns; if
                        // the token arrives later, start returns false while recognition still
                        // proceeds.
                        reply = true
                        recognize()
                    } else {
                        mProperty.callback?.onError(state)
                    }
                }
            })
        }

        return reply
    }

    /**
     * stop and cancel do nothing and always return false.
     */
    override fun stop(): Boolean = false

    override fun cancel(): Boolean = false

    override fun destroy() {
        // Passes session 0 to the recognizer's cancel, then destroys the timeout manager; the
        // companion still holds this instance, so creator keeps returning it.
        mOCRRecognizer.cancle(0)
        mTimeoutManager?.destroy()
    }

    /**
     * Only the two language ids are checked; because both default to -1, build throws until both
     * are set. The image path and data are not checked.
     */
    private fun build(): OCRModel {
        if (mProperty.srcLangId < 0) {
            throw InvalidParameterException("Invalid ocr recognizer scr language id = ${mProperty.srcLangId}")
        }

        if (mProperty.dstLangId < 0) {
            throw InvalidParameterException("Invalid ocr recognizer dst language id = ${mProperty.dstLangId}")
        }

        return this
    }

    /**
     * Declared inner so that build can reach the outer model. The setters are private, so the
     * fields change only through the chained methods, and each method returns the same Property.
     */
    inner class Property : IProperty {

        var srcLangId: Int = -1
            private set
        var dstLangId: Int = -1
            private set
        var imgPath: String = ""
            private set
        var imgData: ByteArray? = null
            private set
        /**
         * Used as both the OCR request session and the translation session.
         */
        var session = 0
            private set
        var isSupportBound: Boolean = false
            private set
        var callback: ICallback? = null
            private set

        fun srcLangId(langId: Int) = apply { srcLangId = langId }

        fun dstLangId(langId: Int) = apply { dstLangId = langId }

        fun imgPath(path: String) = apply { imgPath = path }

        fun imgData(data: ByteArray) = apply { imgData = data }

        fun session(sessionId: Int) = apply { session = sessionId }

        fun supportBound(bound: Boolean) = apply { isSupportBound = bound }

        fun callback(callback: ICallback?) = apply { this@Property.callback = callback }

        fun build() = this@OCRModel.build()

        /**
         * imgData and callback are left out of the string.
         */
        override fun toString(): String =
                "Property(srcLangId=$srcLangId, dstLangId=$dstLangId, imgPath='$imgPath', session=$session, supportBound=$isSupportBound)"
    }

    companion object {

        /**
         * Holds one model per process, so its Property and the values set on it carry over from
         * one caller to the next.
         */
        private var mOCRModel: OCRModel? = null

        fun creator(context: Context): Property {
            // Only the first caller's context is kept while it lives; once it has been collected,
            // the context passed in takes its place.
            mOCRModel?.run { if (mContextRef.get() == null) mContextRef = WeakReference(context) }
            // The first call creates the model under the class lock, and later calls skip
            // creation.
            if (null == mOCRModel) {
                synchronized(OCRModel::class.java) {
                    if (null == mOCRModel) {
                        mOCRModel = OCRModel(context)
                    }
                }
            }

            return mOCRModel!!.mProperty
        }
    }
}
