package com.dalsaria.msg.push.util;

import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeUtil {

    /**
     * Sets a text size given in design pixels.
     */
    public static void setTextSize(TextView view, int px) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(px));
    }
}
