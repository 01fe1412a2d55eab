package com.fenrorex.model.ai.ocr

/**
 * A word's box in image pixels.
 */
data class WordBound(val x: Int, val y: Int, val width: Int, val height: Int)
