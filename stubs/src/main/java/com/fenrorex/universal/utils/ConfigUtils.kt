// Stand-in for the maker's universal library (not served): the language configuration, one
// small table. Providers are those Engine registers: recognition 0/17/21, synthesis 0/17,
// translation 3/5/16/17/22; OCR configs name 12, a provider nothing registers (cloud OCR).
package com.fenrorex.universal.utils

import android.content.Context
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.entity.ocr.OCRConfig

object ConfigUtils {
    /** id, name, code, recognition, synthesis, translation, offline; -1: no such service. */
    private class Row(val id: Int, val name: String, val code: String, val asr: Int, val tts: Int,
                      val nmt: Int, val offline: Boolean)

    private val table = listOf(
            Row(0, "Chinese", "zh-CN", 0, 0, 3, true),
            Row(1, "Japanese", "ja-JP", 17, 17, 5, false),
            Row(2, "English", "en-US", 21, 0, 16, true),
            Row(3, "Korean", "ko-KR", -1, 17, 22, false))   // OCR only: no speech entry

    private fun row(id: Int) = table.firstOrNull { it.id == id }

    private fun Row.language() = Language(id, name, code, service(asr), service(tts), service(nmt))

    private fun service(provider: Int) = if (provider < 0) null else Language.Service(provider)

    /** A new object on each call, so callers may change it. Null for OCR-only languages. */
    @JvmStatic
    fun getLanguage(context: Context?, id: Int): Language? = row(id)?.takeIf { it.asr >= 0 }?.language()

    @JvmStatic
    fun getOfflineLanguage(context: Context?, id: Int): Language? = row(id)?.takeIf { it.offline }?.language()

    @JvmStatic
    fun getOCRConfig(context: Context?, id: Int): OCRConfig? =
            row(id)?.let { OCRConfig(it.id, it.code, 12, it.tts, it.nmt) }

    /** A language built from the given synthesis and translation providers, without recognition. */
    @JvmStatic
    fun generateLanguage(context: Context?, id: Int, ttsProvider: Int, nmtProvider: Int): Language? =
            row(id)?.let { Language(it.id, it.name, it.code, null, service(ttsProvider), service(nmtProvider)) }
}
