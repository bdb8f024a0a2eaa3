package com.dalsaria.update.util;

import android.content.Context;
import android.util.Log;

/**
 * Records a failed download: the url, the server's response code and message.
 */
public class DownloadErrorReporter {
    private static final String TAG = "DownloadError";

    public static void report(Context context, String url, int code, String message) {
        Log.w(TAG, context.getPackageName() + " download failed: " + url + " code " + code + " " + message);
    }
}
