package com.fenrorex.model.ai.recognizer

/**
 * 记录识别时刻
 *
 */
data class RecognizeTime(var initTime: Long, var timestamp: Long, var temporary: Long = 0L) {
}
