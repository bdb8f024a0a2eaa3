package com.dalsaria.msg.push.util;

import android.widget.RelativeLayout;

/**
 * RelativeLayout params of w by h at x,y. With scaled true, design pixels are turned into screen
 * pixels; MATCH_PARENT and WRAP_CONTENT are kept as they are.
 */
public class ScaledLayoutParams {

    public RelativeLayout.LayoutParams create(int x, int y, int w, int h, boolean scaled) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size(w, scaled), size(h, scaled));
        params.leftMargin = scaled ? ScreenAdapter.scale(x) : x;
        params.topMargin = scaled ? ScreenAdapter.scale(y) : y;
        return params;
    }

    private int size(int value, boolean scaled) {
        if (value == RelativeLayout.LayoutParams.MATCH_PARENT || value == RelativeLayout.LayoutParams.WRAP_CONTENT || !scaled) {
            return value;
        }
        return ScreenAdapter.scale(value);
    }
}
