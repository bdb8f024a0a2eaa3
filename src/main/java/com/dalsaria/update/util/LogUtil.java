/*
 * Writes debug log lines, under the tag "update" unless one is given.
 */
package com.dalsaria.update.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "update";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
