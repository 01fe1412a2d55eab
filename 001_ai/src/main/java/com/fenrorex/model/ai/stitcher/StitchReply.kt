package com.fenrorex.model.ai.stitcher

/**
 *
 * Stitch Reply
 */
data class StitchReply(val session: Int, val path: String)
