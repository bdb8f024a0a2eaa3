package com.dalsaria.msg.push.log;

import android.util.Log;

/**
 * Debug output of the push SDK, written only when PushInitializer.init was given debug true.
 */
public class DebugLog {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d("MsgPush", msg);
        }
    }
}
