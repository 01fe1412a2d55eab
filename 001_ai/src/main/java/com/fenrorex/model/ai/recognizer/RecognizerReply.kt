package com.fenrorex.model.ai.recognizer

/**
 * 识别数据
 *
 */
data class RecognizerReply(val session: Int,
                           val langId: Int,
                           val stream: Boolean,
                           val text: String?,
                           val audioPath: String?,
                           val isValid: Boolean? = false,
                           val isLast: Boolean? = false,
                           val startTimeMs: Long = 0,
                           val endTimeMs: Long = 0,
                           val accuracy: Float = 0F) {}
