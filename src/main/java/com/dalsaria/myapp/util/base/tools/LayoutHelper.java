package com.dalsaria.myapp.util.base.tools;

import android.widget.RelativeLayout;

/**
 * Builds RelativeLayout params from design pixels. -1 and -2 stay MATCH_PARENT and WRAP_CONTENT.
 */
public class LayoutHelper {

    /**
     * @param keepRatio true scales every value by the one ratio of DimenScaler.scaleSize, so
     *                  squares stay square; false scales x and width by the screen's width and y
     *                  and height by its height.
     */
    public static RelativeLayout.LayoutParams createParams(int x, int y, int w, int h, boolean keepRatio) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                w < 0 ? w : keepRatio ? DimenScaler.scaleSize(w) : DimenScaler.scaleWidth(w),
                h < 0 ? h : keepRatio ? DimenScaler.scaleSize(h) : DimenScaler.scaleHeight(h));
        params.leftMargin = keepRatio ? DimenScaler.scaleSize(x) : DimenScaler.scaleWidth(x);
        params.topMargin = keepRatio ? DimenScaler.scaleSize(y) : DimenScaler.scaleHeight(y);
        return params;
    }
}
