package com.dalsaria.flames.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FlaTextView extends TextView {

    public FlaTextView(Context context) {
        super(context);
    }

    public FlaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
