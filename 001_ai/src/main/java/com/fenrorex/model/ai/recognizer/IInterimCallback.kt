/*
 * Declares a single-method listener that implementers use to receive InterimResult values.
 */
package com.fenrorex.model.ai.recognizer

/**
 * 语音识别中间结果回调
 */
interface IInterimCallback {
    fun onInterimResult(result: InterimResult)
}
