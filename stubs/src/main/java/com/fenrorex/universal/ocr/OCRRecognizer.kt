// Stand-in for the maker's OCR front (not served): a request goes to the engine its config's
// provider names, else to the built-in cloud OCR stand-in. Results come on a worker thread.
package com.fenrorex.universal.ocr

import android.graphics.BitmapFactory
import com.fenrorex.universal.entity.ocr.BoundingBox
import com.fenrorex.universal.entity.ocr.OCRRequest
import com.fenrorex.universal.entity.ocr.OCRRespond
import com.fenrorex.universal.entity.ocr.Word
import java.util.Collections
import java.util.concurrent.Executors

class OCRRecognizer {
    private val engines = HashMap<Int, StandInOCR>()
    private val cloud = StandInOCR()
    private val cancelled = Collections.synchronizedSet(HashSet<Int>())
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "ocr").apply { isDaemon = true } }
    @Volatile
    private var callback: IOCRCallback? = null

    fun register(provider: Int, engine: StandInOCR) {
        engines[provider] = engine
    }

    fun callback(callback: IOCRCallback?) {
        this.callback = callback
    }

    fun recognize(request: OCRRequest) {
        cancelled.remove(request.session)
        val engine = engines[request.config?.provider] ?: cloud
        worker.execute {
            engine.recognize(request, object : IOCRCallback {
                override fun onError(session: Int, errorCode: Int) {
                    if (!cancelled.remove(session)) callback?.onError(session, errorCode)
                }

                override fun onResult(body: OCRRespond?) {
                    if (!cancelled.remove(request.session)) callback?.onResult(body)
                }
            })
        }
    }

    /** A result of that session still under way is dropped. */
    fun cancle(session: Int) {
        cancelled.add(session)
    }
}

/**
 * The one OCR stand-in (cloud OCR, Paddle): decodes the image and answers one word
 * "<width>x<height>" boxed by the whole image; ERROR_DECODE where the image can't be decoded.
 */
open class StandInOCR {
    open fun recognize(request: OCRRequest, callback: IOCRCallback) {
        val data = request.imgData
        val bitmap = request.imagePath?.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it) }
                ?: data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                ?: return callback.onError(request.session, ERROR_DECODE)
        val word = Word("${bitmap.width}x${bitmap.height}", BoundingBox(0, 0, bitmap.width, bitmap.height))
        callback.onResult(OCRRespond(request.session, request.config?.langId ?: -1, listOf(word)))
    }

    companion object {
        const val ERROR_DECODE = 59002
    }
}
