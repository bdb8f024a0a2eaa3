/*
 * Shows one message row: an optional icon and a name. Clicks are forwarded to a Listener, and the
 * row stays unfocusable so focus remains on the enclosing MainMessageView.
 */
package com.dalsaria.flames.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsaria.flames.R;
import com.dalsaria.flames.provider.dal.util.TextUtil;
import com.dalsaria.flames.ui.common.ImageLoader;
import com.dalsaria.flames.ui.common.ViewUtils;
import com.dalsaria.flames.ui.base.view.FlaImageView;
import com.dalsaria.flames.ui.base.view.FlaRelativeLayout;
import com.dalsaria.flames.ui.base.view.FlaTextView;

public class MessageItemView extends FlaRelativeLayout implements View.OnClickListener {

    private FlaImageView icon;
    private FlaTextView name;

    private Listener listener;


    public MessageItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // A fixed height of 70 keeps all rows the same size.
        setGonHeight(70);
        setFocusable(false);
        setOnClickListener(this);
        LayoutInflater.from(getContext()).inflate(R.layout.fla_view_main_message_item, this);
        icon = findViewById(R.id.fla_view_main_message_item_icon_iv);
        name = findViewById(R.id.fla_view_main_message_item_name_tv);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    /**
     * An empty URL hides the icon instead of loading it. Otherwise the image loads with
     * fla_logo_default as the fallback drawable.
     */
    public void setIconUrl(String url) {
        if (TextUtil.isEmpty(url)) {
            ViewUtils.hide(icon);
        } else {
            ViewUtils.show(icon);
            ImageLoader.getInstance().loadImage(getContext(), url, icon, R.drawable.fla_logo_default);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNameTxt(String name) {
        this.name.setText(name);
    }

    /**
     * Implemented by MainMessageView, which opens the first message in its list whichever row was
     * clicked.
     */
    public interface Listener {
        void onItemClick(View v);
    }
}
