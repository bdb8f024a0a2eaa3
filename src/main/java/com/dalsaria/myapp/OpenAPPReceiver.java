/*
 * A receiver that only stores the context of each broadcast; format fills a string resource with
 * text using that stored context.
 */
package com.dalsaria.myapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OpenAPPReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

    }

    private String format(int id, String text) {
        String textString = mContext.getString(id);
        return String.format(textString, text);
    }
}
