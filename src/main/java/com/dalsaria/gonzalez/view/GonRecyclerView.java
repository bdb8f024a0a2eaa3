package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A RecyclerView whose margins are given in design pixels (1920 wide), scaled to the screen.
 */
public class GonRecyclerView extends RecyclerView {

    public GonRecyclerView(Context context) {
        super(context);
    }

    public GonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGonMarginLeft(int marginLeft) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = Math.round(marginLeft * getResources().getDisplayMetrics().widthPixels / 1920f);
        setLayoutParams(params);
    }
}
