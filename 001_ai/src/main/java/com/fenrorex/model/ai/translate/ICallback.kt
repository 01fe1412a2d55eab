package com.fenrorex.model.ai.translate

interface ICallback {
    /**
     * reply is null when the engine answered without a response.
     */
    fun onResult(reply: TranslateReply?)

    fun onError(error: Int, session: Int)
}
