package com.dalsaria.myapp.util.base.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.dalsaria.myapp.Config;

/**
 * Turns design pixels (Config.width x Config.height) into screen pixels. Until init is called
 * the ratios are 1.
 */
public class DimenScaler {
    private static float widthRatio = 1f;
    private static float heightRatio = 1f;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthRatio = metrics.widthPixels / (float) Config.width;
        heightRatio = metrics.heightPixels / (float) Config.height;
    }

    /** Sizes that must keep their shape (text, squares) take the smaller ratio. */
    public static int scaleSize(int size) {
        return Math.round(size * Math.min(widthRatio, heightRatio));
    }

    public static int scaleWidth(int width) {
        return Math.round(width * widthRatio);
    }

    public static int scaleHeight(int height) {
        return Math.round(height * heightRatio);
    }
}
