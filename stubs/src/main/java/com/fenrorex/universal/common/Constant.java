// Stand-in for the maker's universal library (not served): shared constants.
package com.fenrorex.universal.common;

import android.os.Environment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Constant {
    /** Charset of push payloads. */
    public static final Charset PUSH_ENCODE = StandardCharsets.UTF_8;

    private Constant() {
    }

    /** Folder for the log files, on external storage. */
    public static String getLoggerPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenrorex/log";
    }
}
