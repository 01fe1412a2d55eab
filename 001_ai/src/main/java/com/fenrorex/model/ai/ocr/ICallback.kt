/*
 * Reports an OCR outcome through onResult with an OCRReply, or through onError with an integer
 * state.
 */
package com.fenrorex.model.ai.ocr

interface ICallback {
    fun onResult(result : OCRReply)
    fun onError(state : Int)
}
