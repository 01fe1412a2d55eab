// Stand-in for the maker's dictionary library (not served): lookup results.
package com.fenrorex.secure.dictionary.entity

/** One reading of a Chinese word and its English meanings. */
data class ENExplain(val word: String, val pinyin: String, val english: List<String>)

/** The Chinese words (simplified or traditional) that an English word translates to. */
data class ZHResult(val word: String, val chinese: List<String>)
