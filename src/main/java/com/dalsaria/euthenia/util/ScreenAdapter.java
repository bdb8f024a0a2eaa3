package com.dalsaria.euthenia.util;

import android.content.res.Resources;

/**
 * Scales design pixels (a 1920 wide screen) to this screen's pixels.
 */
public class ScreenAdapter {
    private static ScreenAdapter instance;

    public static synchronized ScreenAdapter getInstance() {
        if (instance == null) {
            instance = new ScreenAdapter();
        }
        return instance;
    }

    public int scale(int designPx) {
        return Math.round(designPx * Resources.getSystem().getDisplayMetrics().widthPixels / 1920f);
    }
}
