/*
 * Holds one translation result with its session, language ids and texts.
 */
package com.fenrorex.model.ai.translate

data class TranslateReply (
        val session: Int,
        val srcLangId: Int,
        val dstLangId: Int,
        val resultText: String?,
        val srcText: String?
)
