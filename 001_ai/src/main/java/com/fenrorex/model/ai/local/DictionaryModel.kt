/*
 * Gates four dictionary translation lookups behind a license check. Each public function first
 * calls isVerifyOk and forwards the word to the matching Dictionary call only when it passes;
 * otherwise it returns null. A null result can therefore mean a failed check, not just an empty
 * lookup.
 */
package com.fenrorex.model.ai.local

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.secure.dictionary.Dictionary
import com.fenrorex.secure.dictionary.entity.ENExplain
import com.fenrorex.secure.dictionary.entity.ZHResult

object DictionaryModel {

    // An auth result of 0 means the dictionary license check passed
    private fun isVerifyOk(context: Context): Boolean {
        // A new Authentication is built on every lookup, so the check is repeated each time and no
        // result is cached.
        val result = Authentication.build(context).authResult
        if (result != 0) {
            Logger.w("dictionary auth failure, code : $result")
        }
        return result == 0
    }

    fun mandarinToEnglish(context: Context, word: String): List<ENExplain>? {
        // For example, an authResult of 3 logs a warning and returns null without calling
        // Dictionary.
        return if (isVerifyOk(context)) {
            return Dictionary.mandarinToEnglish(context, word)
        } else {
            null
        }
    }

    fun traditionalToEnglish(context: Context, word: String): List<ENExplain>? {
        return if (isVerifyOk(context)) {
            return Dictionary.traditionalToEnglish(context, word)
        } else {
            null
        }
    }

    fun englishToMandarin(context: Context, word: String): ZHResult? {
        return if (isVerifyOk(context)) {
            return Dictionary.englishToMandarin(context, word)
        } else {
            null
        }
    }

    fun englishToTraditional(context: Context, word: String): ZHResult? {
        return if (isVerifyOk(context)) {
            return Dictionary.englishToTraditional(context, word)
        } else {
            null
        }
    }
}
