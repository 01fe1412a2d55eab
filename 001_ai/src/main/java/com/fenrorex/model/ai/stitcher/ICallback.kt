/*
 * Callback contract for stitch results, errors and streamed text.
 */
package com.fenrorex.model.ai.stitcher

/**
 * Model Stitch Callback
 */
interface ICallback {
    fun onResult(reply: StitchReply?)
    fun onError(state: Int, session: Int)
    fun onStitchText(text: String?, isLast: Boolean)
}
