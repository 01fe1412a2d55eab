package com.fenrorex.model.ai.local

/**
 * One local OCR result: the first word's text.
 */
data class LocalOCRReply(var langId: Int = 0, var text: String = "", var session: Int = 0)
