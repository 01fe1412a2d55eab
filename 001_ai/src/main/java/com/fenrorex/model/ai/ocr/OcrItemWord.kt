/*
 * Mutable data holder pairing one word's source and destination text with its bound, all nullable.
 */
package com.fenrorex.model.ai.ocr

data class OcrItemWord(var srcText: String?, var dstText : String?, var bound : WordBound?)
