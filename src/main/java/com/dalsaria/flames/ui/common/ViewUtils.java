package com.dalsaria.flames.ui.common;

import android.view.View;

public class ViewUtils {

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
