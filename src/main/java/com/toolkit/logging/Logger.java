package com.toolkit.logging;

import android.util.Log;

/**
 * The client's log, written to the Android log.
 */
public class Logger {

    /**
     * Debug level; warn and error write at warning and error levels.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
