// Stand-in for the maker's universal library (not served): settings of one recognition session.
package com.fenrorex.universal.speech

import com.fenrorex.universal.entity.language.Language

class RecognizeConfig(val session: Int, val language: Language, val mode: Int, val audioSource: Int = 0,
                      val vadEos: Int = 1800, val vadBos: Int = 5000) {
    private var provider = -1
    val extend = HashMap<String, Any?>()
    var optionalLangIds: List<Int>? = null
        private set

    /** -1: the language's recognition provider serves. */
    fun setDefaultProvider(provider: Int) {
        this.provider = provider
    }

    fun getDefaultProvider() = provider

    fun addExtend(values: Map<String, Any?>) {
        extend.putAll(values)
    }

    fun setOptionalLangIds(ids: List<Int>?) {
        optionalLangIds = ids
    }
}
