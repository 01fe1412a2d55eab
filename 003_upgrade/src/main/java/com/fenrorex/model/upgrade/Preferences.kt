/*
 * Keeps one UpgradeDetails as JSON under a single key in a private shared-preferences file.
 * setUpgrade writes it, with null stored as an empty string. getUpgrade parses it back and clears
 * the entry whenever nothing usable comes out.
 */
package com.fenrorex.model.upgrade

import android.content.Context
import com.fenrorex.model.upgrade.entity.UpgradeDetails
import com.fenrorex.universal.gson.GsonFactory

internal object Preferences {

    private const val PREFS_NAME = "upgrade.xml"
    private const val KEY_CONTENT = "details"

    /**
     * An empty value and text that Gson fails to parse both give null. In either case the entry is
     * rewritten as empty, so the same bad text is not parsed again.
     */
    fun getUpgrade(context: Context): UpgradeDetails? {
        var upgrade: UpgradeDetails? = null
        val content = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_CONTENT, "")
        if (content?.isNotEmpty() == true) {
            try {
                upgrade = GsonFactory.getGson().fromJson(content, UpgradeDetails::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (upgrade == null) {
            setUpgrade(context, null)
        }
        return upgrade
    }

    fun setUpgrade(context: Context, details: UpgradeDetails?) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // getUpgrade that follows already sees it.
        val content = if (details == null) "" else GsonFactory.getGson().toJson(details)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CONTENT, content)
                .apply()
    }

}
