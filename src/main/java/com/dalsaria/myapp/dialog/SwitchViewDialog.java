/*
 * Lets the user pick one of two home-screen layouts, numbered 0 and 1. Each of two side-by-side
 * image buttons writes its number to AppUtil.viewShow, persists it under "viewShow" in the "data"
 * preferences, and closes the dialog. Each button swaps between normal and selected artwork as
 * focus moves.
 */
package com.dalsaria.myapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalsaria.myapp.R;
import com.dalsaria.myapp.util.AppUtil;
import com.dalsaria.myapp.util.base.tools.LayoutHelper;

/**
 * 切换首页视图
 */
public class SwitchViewDialog extends Dialog {
    /**
     * Kept so onCreate can pass it to buildLayout.
     */
    private Context context;

    public SwitchViewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    /**
     * 构建一个动态构架
     */
    private View buildLayout(final Context context) {
        // 主窗口
        RelativeLayout dialog_main_layout = new RelativeLayout(context);
        dialog_main_layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Translucent black backdrop behind the panel.
        dialog_main_layout.setBackgroundColor(Color.parseColor("#60000000"));

        // 对话框窗口
        LinearLayout dialog_layout = new LinearLayout(context);
        dialog_layout.setBackgroundResource(R.drawable.app_switch_bg);
        dialog_layout.setLayoutParams(LayoutHelper.createParams(660, 340, 600, 400, true));

        // 视图0按钮
        ImageButton scrollButton = new ImageButton(context);
        scrollButton.setBackgroundResource(R.drawable.app_switch_ver_but_nor);
        // Takes half the panel's width from the params set just above, so the two buttons fill the
        // horizontal panel. setLayoutParams on the panel must come before this read.
        scrollButton.setLayoutParams(new ViewGroup.LayoutParams(dialog_layout.getLayoutParams().width / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.app_switch_ver_but_sel);
                } else {
                    v.setBackgroundResource(R.drawable.app_switch_ver_but_nor);
                }
            }
        });

        // One editor serves both click handlers. commit writes synchronously, so the choice is
        // stored before the dialog is dismissed.
        final SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        final SharedPreferences.Editor et = sp.edit();
        scrollButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //切换
                AppUtil.viewShow = 0;
                // The static field makes the new choice visible to running code at once, and the
                // preference keeps it across restarts.
                et.putInt("viewShow", AppUtil.viewShow);
                //提交
                et.commit();
                SwitchViewDialog.this.dismiss();
            }
        });

        // 视图1按钮
        ImageButton pagerButton = new ImageButton(context);
        pagerButton.setBackgroundResource(R.drawable.app_switch_cro_but_nor);
        pagerButton.setLayoutParams(new ViewGroup.LayoutParams(dialog_layout.getLayoutParams().width / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        pagerButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.app_switch_cro_but_sel);
                } else {
                    v.setBackgroundResource(R.drawable.app_switch_cro_but_nor);
                }
            }
        });

        pagerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the view-0 button, with value 1.
                AppUtil.viewShow = 1;
                et.putInt("viewShow", AppUtil.viewShow);
                et.commit();
                SwitchViewDialog.this.dismiss();
            }
        });

        // LinearLayout defaults to horizontal, so pagerButton (view 1) sits on the left and
        // scrollButton on the right.
        dialog_layout.addView(pagerButton);
        dialog_layout.addView(scrollButton);

        // Focus always starts on the view-1 button, whatever choice was saved before.
        pagerButton.requestFocus();

        dialog_main_layout.addView(dialog_layout);

        return dialog_main_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built fresh each time the dialog is created.
        setContentView(buildLayout(context));
    }


}
