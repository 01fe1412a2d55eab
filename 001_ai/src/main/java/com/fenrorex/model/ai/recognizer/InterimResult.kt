package com.fenrorex.model.ai.recognizer

/**
 *  录音结果
 *
 */
data class InterimResult(val sessionId: Int = -1, val langId: Int = -1, val resultText: String? = null) {
}
