// Stand-in for the maker's universal library (not served): string values in the app's
// SharedPreferences.
package com.fenrorex.universal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    private static final String NAME = "fenrorex_universal";

    private Preferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
