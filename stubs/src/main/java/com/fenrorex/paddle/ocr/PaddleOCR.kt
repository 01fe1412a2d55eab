// Stand-in for the maker's Paddle OCR engine (native, not served): the shared OCR stand-in,
// answering only for languages PaddleHelper.initLocalOCR loaded.
package com.fenrorex.paddle.ocr

import android.content.Context
import com.fenrorex.universal.entity.ocr.OCRRequest
import com.fenrorex.universal.ocr.IOCRCallback
import com.fenrorex.universal.ocr.StandInOCR

class PaddleOCR(context: Context) : StandInOCR() {
    override fun recognize(request: OCRRequest, callback: IOCRCallback) {
        if (PaddleHelper.isLoaded(request.config?.langId ?: -1)) super.recognize(request, callback)
        else callback.onError(request.session, ERROR_NOT_LOADED)
    }

    companion object {
        const val ERROR_NOT_LOADED = 59003
    }
}
