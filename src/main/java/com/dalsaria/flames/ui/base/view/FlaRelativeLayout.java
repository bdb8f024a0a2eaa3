package com.dalsaria.flames.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout sized in design pixels (1920x1080), scaled to the screen.
 */
public class FlaRelativeLayout extends RelativeLayout {

    public FlaRelativeLayout(Context context) {
        super(context);
    }

    public FlaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGonWidth(int width) {
        ViewGroup.MarginLayoutParams params = gonParams();
        params.width = scaleX(width);
        setLayoutParams(params);
    }

    public void setGonHeight(int height) {
        ViewGroup.MarginLayoutParams params = gonParams();
        params.height = Math.round(height * getResources().getDisplayMetrics().heightPixels / 1080f);
        setLayoutParams(params);
    }

    public void setGonMarginLeft(int marginLeft) {
        ViewGroup.MarginLayoutParams params = gonParams();
        params.leftMargin = scaleX(marginLeft);
        setLayoutParams(params);
    }

    public void setGonMarginRight(int marginRight) {
        ViewGroup.MarginLayoutParams params = gonParams();
        params.rightMargin = scaleX(marginRight);
        setLayoutParams(params);
    }

    private int scaleX(int size) {
        return Math.round(size * getResources().getDisplayMetrics().widthPixels / 1920f);
    }

    private ViewGroup.MarginLayoutParams gonParams() {
        if (getLayoutParams() == null) {
            return new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        return (ViewGroup.MarginLayoutParams) getLayoutParams();
    }
}
