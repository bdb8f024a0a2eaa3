/*
 * Builds background drawables in code: a plain rounded fill, a fill with a separate radius per
 * corner, a bordered shape with two strokes, and a selector that depends on focus. Each call
 * creates new drawable objects.
 */
package com.dalsaria.euthenia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    public static Drawable createRoundedDrawable(int color, float cornerRadius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(cornerRadius);
        return gd;
    }

    /**
     * GradientDrawable takes eight radii as x,y pairs per corner, in the order top-left,
     * top-right, bottom-right, bottom-left, so each argument is repeated to give circular corners.
     */
    public static Drawable createCornerRadiiDrawable(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return gd;
    }

    /**
     * Stacks two rounded shapes. The bottom one holds the fill and the first stroke; the top one
     * has only the second stroke and no fill, so the fill shows through. Stroke widths go through
     * ScreenAdapter scaling, while the corner radius is used as given.
     */
    public static Drawable createBorderDrawable(Context context, int strokeColor, int strokeWidth, int strokeColorSecond, int strokeWidthSecond, int bgColor, float cornerRadius) {
        Drawable layers[] = new Drawable[2];
        GradientDrawable firstLayer = new GradientDrawable();
        firstLayer.setStroke(ScreenAdapter.getInstance().scale(strokeWidth), strokeColor);
        firstLayer.setColor(bgColor);
        firstLayer.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        layers[0] = firstLayer;
        GradientDrawable secondLayer = new GradientDrawable();
        secondLayer.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        secondLayer.setStroke(ScreenAdapter.getInstance().scale(strokeWidthSecond), strokeColorSecond);
        layers[1] = secondLayer;
        return new LayerDrawable(layers);
    }

    public static Drawable createStateDrawable(Drawable focusedDrawable, Drawable normalDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the focused entry comes first,
        // and the negated attribute matches any unfocused state.
        drawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_focused}, normalDrawable);
        return drawable;
    }
}
