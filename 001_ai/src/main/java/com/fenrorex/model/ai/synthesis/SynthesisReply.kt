package com.fenrorex.model.ai.synthesis

/**
 * <p>
 *     Description:语音合成回复实体
 * </p>
 *
 */
data class SynthesisReply(
        val session: Int,
        val langId: Int,
        val audioType: Int,
        val audioPath: String?
)
