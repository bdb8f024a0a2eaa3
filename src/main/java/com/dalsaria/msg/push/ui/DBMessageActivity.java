/*
 * Shows a pushed message as a dialog on a fixed 1920x1080 root, with the app name as header, the
 * message text, and one button. The bean comes from the intent extra "bean". With no download URL
 * the button is a plain confirm that only closes the dialog; otherwise it starts an install of the
 * bean's download entry and then closes. onCreate must initialise ScreenAdapter and load the bean
 * before the layout is built.
 */
package com.dalsaria.msg.push.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.msg.push.R;
import com.dalsaria.msg.push.message.model.MessageBean;
import com.dalsaria.msg.push.util.JumpManager;
import com.dalsaria.msg.push.util.ScaledLayoutParams;
import com.dalsaria.msg.push.util.ScreenAdapter;
import com.dalsaria.msg.push.util.TextSizeUtil;

public class DBMessageActivity extends Activity {
    private RelativeLayout dialogLayout, rootLayout;
    private MessageBean bean;
    /**
     * True when the bean's download URL is empty; it decides both the button label and whether a
     * click installs.
     */
    private boolean confirmOnly = false;
    private String message;

    public DBMessageActivity() {
    }

    /**
     * If the extra is absent, confirmOnly stays false and message stays null.
     */
    private void loadBean() {
        bean = (MessageBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            confirmOnly = TextUtils.isEmpty(bean.getDownloadUrl());
            message = bean.getText();
        }
    }

    /**
     * Builds the whole view tree in code rather than from XML; the header and message share one
     * scaled side padding.
     */
    private void buildLayout() {
        rootLayout = new RelativeLayout(this);
        this.setContentView(rootLayout, new FrameLayout.LayoutParams(1920, 1080));
        dialogLayout = new RelativeLayout(this);
        dialogLayout.setBackgroundResource(R.drawable.bg_db_message);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.message_shade_bg));
        rootLayout.addView(dialogLayout, new ScaledLayoutParams().create(539, 292, 842, 496, true));

        TextView tvHeader = new TextView(this);
        dialogLayout.addView(tvHeader, new ScaledLayoutParams().create(0, 110, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT, true));
        tvHeader.setText(bean.getAppName());
        tvHeader.setSingleLine();
        tvHeader.setTextColor(getResources().getColor(R.color.font_black));
        TextSizeUtil.setTextSize(tvHeader,40);
        int padding = ScreenAdapter.scale(157);
        tvHeader.setPadding(padding, 0, padding, 20);
        tvHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        tvHeader.setTypeface(Typeface.DEFAULT_BOLD);


        TextView tvMessage = new TextView(this);
        dialogLayout.addView(tvMessage, new ScaledLayoutParams().create(0, 190, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT, true));
        tvMessage.setText(message);
        tvMessage.setTextColor(getResources().getColor(R.color.font_gray));
        TextSizeUtil.setTextSize(tvMessage,30);
        tvMessage.setPadding(padding, 0, padding, 20);
        // Longer messages are cut to two lines so the text stays inside the dialog above the
        // button.
        tvMessage.setMaxLines(2);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);


        Button btnConfirm = new Button(this);
        RelativeLayout.LayoutParams buttonLayoutParams = new ScaledLayoutParams().create(0, 314, 298, 88, true);
        // Added on top of the scaled params so the button sits centred horizontally within the
        // dialog.
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dialogLayout.addView(btnConfirm, buttonLayoutParams);
        btnConfirm.setBackgroundResource(R.drawable.bg_message_confirm);
        if (confirmOnly)
            btnConfirm.setText("确定");
        else
            btnConfirm.setText("安装");
        btnConfirm.setTextColor(getResources().getColor(R.color.font_white));
        btnConfirm.setTypeface(Typeface.DEFAULT_BOLD);
        TextSizeUtil.setTextSize(btnConfirm,36);
        btnConfirm.setGravity(Gravity.CENTER);
        // Initial focus goes to the button so that key or remote input acts on it first.
        btnConfirm.requestFocus();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmOnly) {
                    // When the bean has a download URL, its id and download entry go to the
                    // installer; finish() closes the dialog in both cases.
                    JumpManager.getInstance().install(DBMessageActivity.this, bean.getId(), bean.toDownloadEntry(), false);
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: ScreenAdapter is initialised before any scaled size is computed, and
        // loadBean fills bean, confirmOnly and message before buildLayout reads them.
        ScreenAdapter.init(this);
        loadBean();
        buildLayout();
    }

}
