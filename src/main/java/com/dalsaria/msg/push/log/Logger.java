/*
 * Static wrappers that pass a tag and message to the platform log at info, debug or error level;
 * exceptions are logged with their message and full stack trace.
 */
package com.dalsaria.msg.push.log;

import android.util.Log;

public class Logger {

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(String tag, Throwable throwable) {
        Log.e(tag, throwable.getMessage(), throwable);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
