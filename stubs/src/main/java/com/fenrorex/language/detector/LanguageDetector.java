// Stand-in for the maker's language detector (not served): only init is called; it keeps the
// application context.
package com.fenrorex.language.detector;

import android.content.Context;

public final class LanguageDetector {
    private static Context appContext;

    private LanguageDetector() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
