package com.fenrorex.model.ai.synthesis

interface ICallback {
    fun onStarted(session: Int)

    fun onError(error: Int, session: Int)

    fun onFinished(session: Int)

    /**
     * reply is null when the audio could not be copied to the requested path.
     */
    fun onAudio(reply: SynthesisReply?)
}
