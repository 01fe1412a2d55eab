// Stand-in for the maker's universal library (not served): one random UUID per installation,
// kept in the app's preferences.
package com.fenrorex.universal.utils;

import android.content.Context;

import com.fenrorex.universal.prefs.Preferences;

import java.util.UUID;

public final class UUIDHelper {
    private UUIDHelper() {
    }

    public static synchronized String getUUID(Context context) {
        String uuid = Preferences.getValue(context, "uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            Preferences.setValue(context, "uuid", uuid);
        }
        return uuid;
    }
}
