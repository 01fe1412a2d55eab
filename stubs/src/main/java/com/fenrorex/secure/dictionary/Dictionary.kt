// Stand-in for the maker's dictionary library (not served): a small working dictionary on the
// word table words.tsv shipped beside it (simplified, traditional, pinyin, English meanings).
package com.fenrorex.secure.dictionary

import android.content.Context
import com.fenrorex.secure.dictionary.entity.ENExplain
import com.fenrorex.secure.dictionary.entity.ZHResult

object Dictionary {
    private class Entry(val simplified: String, val traditional: String, val pinyin: String, val english: List<String>)

    private val entries: List<Entry> by lazy {
        Dictionary::class.java.getResourceAsStream("words.tsv")!!.bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('\t') }
                    .map { Entry(it[0], it[1], it[2], it[3].split(';')) }.toList()
        }
    }

    /** Every reading of the word; empty when it is not in the table. */
    fun mandarinToEnglish(context: Context, word: String): List<ENExplain> =
            entries.filter { it.simplified == word }.map { ENExplain(word, it.pinyin, it.english) }

    fun traditionalToEnglish(context: Context, word: String): List<ENExplain> =
            entries.filter { it.traditional == word }.map { ENExplain(word, it.pinyin, it.english) }

    /** Null when no entry has that English meaning. */
    fun englishToMandarin(context: Context, word: String): ZHResult? = toChinese(word) { it.simplified }

    fun englishToTraditional(context: Context, word: String): ZHResult? = toChinese(word) { it.traditional }

    private fun toChinese(word: String, form: (Entry) -> String): ZHResult? =
            entries.filter { e -> e.english.any { it.equals(word.trim(), true) } }.map(form).distinct()
                    .takeIf { it.isNotEmpty() }?.let { ZHResult(word, it) }
}
