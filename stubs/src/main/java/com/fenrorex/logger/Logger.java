// Stand-in for the maker's logger library (not served): logs through android.util.Log and,
// once a write path is set, appends the lines at or above the write level to a file there.
package com.fenrorex.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends each message to android.util.Log under the tag from init, formatting only when arguments
 * are given, and LogLevel.NONE drops all. Once writePath is set, lines at or above writeLevel
 * (ASSERT until changed) also go to <tag>-<day>.log there. One static Settings serves every
 * caller.
 */
public final class Logger {
    private static final Settings settings = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    private static void log(int priority, Throwable throwable, String message, Object... args) {
        if (settings.logLevel == LogLevel.NONE) return;
        String text = args.length == 0 ? String.valueOf(message) : String.format(message, args);
        if (throwable != null) text += "\n" + Log.getStackTraceString(throwable);
        Log.println(priority, settings.tag, text);
        if (settings.writePath != null && priority >= settings.writeLevel) write(priority, text);
    }

    private static synchronized void write(int priority, String text) {
        File dir = new File(settings.writePath);
        dir.mkdirs();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, settings.tag + "-" + day + ".log"), true)) {
            writer.write(time + " " + "VDIWEA".charAt(priority - Log.VERBOSE) + "/" + settings.tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.w(settings.tag, "log file not written", e);
        }
    }

    public static final class Settings {
        private String tag = "Logger";
        private LogLevel logLevel = LogLevel.FULL;
        private int writeLevel = Log.ASSERT;
        private String writePath;

        public Settings showThreadInfo(boolean show) {
            return this;
        }

        public Settings methodCount(int count) {
            return this;
        }

        public Settings showBorder(boolean show) {
            return this;
        }

        public Settings logLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        /** The android.util.Log priority from which lines also go to the file. */
        public Settings writeLevel(int level) {
            writeLevel = level;
            return this;
        }

        public Settings writePath(String path) {
            writePath = path;
            return this;
        }
    }
}
