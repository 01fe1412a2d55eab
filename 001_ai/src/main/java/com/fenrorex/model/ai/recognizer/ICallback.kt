package com.fenrorex.model.ai.recognizer

/**
 * 语音识别结果回调
 */
interface ICallback {
    fun onResult(reply: RecognizerReply)

    fun onError(code: Int)

    /**
     * The saved audio file is closed; path is the configured file path.
     */
    fun onEncodeFile(path: String?)
}
