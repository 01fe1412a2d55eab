package com.fenrorex.model.ai.recognizer

/**
 * 对话过程回调
 *
 */
interface IProgressCallback {
    /**
     * 开始说话，即VAD开关打开
     *
     * @param session
     */
    fun onBeginSpeak(session: Int)

    /**
     * 结束说话，即VAD开关关闭
     *
     * @param session
     */
    fun onEndSpeak(session: Int)
}
