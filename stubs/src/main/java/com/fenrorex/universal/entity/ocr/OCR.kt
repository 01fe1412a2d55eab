// Stand-in for the maker's universal library (not served): OCR configuration, request and
// response entities.
package com.fenrorex.universal.entity.ocr

/** The OCR set-up of a language: the OCR provider, and the synthesis and translation ones. */
class OCRConfig(val langId: Int, val code: String, var provider: Int, val ttsProvider: Int, val nmtProvider: Int)

/** Image by path or by bytes (the path wins when both are set). */
class OCRRequest {
    var config: OCRConfig? = null
    var imagePath: String? = null
    var imgData: ByteArray? = null
    var session = 0
    var mode = 0
}

class OCRRespond(val session: Int, val langId: Int, val words: List<Word>?)

class Word(val text: String, val boundingBox: BoundingBox)

class BoundingBox(val x: Int, val y: Int, val width: Int, val height: Int)
