/*
 * Writes error-level messages under a fixed or given tag only while enabled is true. It starts
 * false and nothing here changes it, and empty messages are always skipped.
 */
package com.dalsaria.edeviceid;

import android.text.TextUtils;
import android.util.Log;

public class DeviceLog {
    private static boolean enabled = false;

    public static void log(String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.e("deviceid", msg);
        }
    }
    public static void logWithTag(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }
}
