/*
 * start() is a stand-in for the JPush client's init, which is not here: the client, once
 * registered with its server, tells the app through the cn.jpush.android.intent.REGISTRATION
 * broadcast. This stand-in counts as registered at once and sends that broadcast to the app.
 */
package com.dalsaria.msg.push.manager;

import android.content.Context;
import android.content.Intent;

import com.dalsaria.msg.push.log.DebugLog;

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
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
