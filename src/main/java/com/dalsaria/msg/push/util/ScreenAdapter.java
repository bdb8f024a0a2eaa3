package com.dalsaria.msg.push.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales design pixels (a 1920x1080 screen) to the screen of the activity given to init.
 */
public class ScreenAdapter {
    private static float ratio = 1f;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ratio = Math.min(metrics.widthPixels / 1920f, metrics.heightPixels / 1080f);
    }

    public static int scale(int designPx) {
        return Math.round(designPx * ratio);
    }
}
