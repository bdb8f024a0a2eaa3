package com.dalsaria.flames.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalsaria.flames.R;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.flames.provider.dal.util.TextUtil;
import com.dalsaria.flames.ui.base.view.FlaImageView;
import com.dalsaria.flames.ui.common.ImageLoader;
import com.dalsaria.flames.ui.common.ViewUtils;

/**
 * Shows one message: its title, details and picture.
 */
public class MessageDetailActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fla_activity_message_detail);
        MessageData messageData = (MessageData) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        ((TextView) findViewById(R.id.fla_activity_message_detail_title_tv)).setText(messageData.getTitle());
        ((TextView) findViewById(R.id.fla_activity_message_detail_details_tv)).setText(messageData.getDetails());
        FlaImageView picture = findViewById(R.id.fla_activity_message_detail_pic_iv);
        if (TextUtil.isEmpty(messageData.getPic())) {
            ViewUtils.hide(picture);
        } else {
            ImageLoader.getInstance().loadImage(this, messageData.getPic(), picture, R.drawable.fla_logo_default);
        }
    }
}
