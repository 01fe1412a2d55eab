/*
 * Receives local OCR results, or a session and state on failure.
 */
package com.fenrorex.model.ai.local

interface ICallback {

    fun onResult(result: LocalOCRReply)

    fun onError(session: Int, state: Int)
}
