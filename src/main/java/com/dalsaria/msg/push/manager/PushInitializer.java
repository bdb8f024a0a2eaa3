package com.dalsaria.msg.push.manager;

import android.content.Context;

import com.dalsaria.msg.push.log.DebugLog;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets up the push SDK and starts the push client.
 */
public class PushInitializer {
    private static PushInitializer instance;
    private Context context;

    public static synchronized PushInitializer getInstance() {
        if (instance == null) {
            instance = new PushInitializer();
        }
        return instance;
    }

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        DebugLog.setEnabled(debug);
    }

    public void start(Context context) {
        JPushInterface.init(context);
    }
}
