package com.dalsaria.flames.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlaImageView extends ImageView {

    public FlaImageView(Context context) {
        super(context);
    }

    public FlaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
