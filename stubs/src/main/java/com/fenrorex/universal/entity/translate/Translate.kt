// Stand-in for the maker's universal library (not served): translation request and response.
package com.fenrorex.universal.entity.translate

import com.fenrorex.universal.entity.language.Language

class TransRequest(val session: Int, val srcLang: Language, val dstLang: Language, val text: String) {
    /** -1: the source language's translation provider serves. */
    var defaultProvider = -1

    override fun toString() = "TransRequest(session=$session, $srcLang -> $dstLang, provider=$defaultProvider, text=$text)"
}

class TransRespone(val session: Int, val srcLang: Language?, val dstLang: Language?, val text: String?, val srcText: String?)
