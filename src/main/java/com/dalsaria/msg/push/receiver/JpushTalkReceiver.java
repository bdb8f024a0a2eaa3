/*
 * Receives the push SDK's broadcasts and dispatches on the action string. A registration broadcast
 * registers this device's id with the push registrar. A custom-message broadcast passes the
 * message text to the push message manager tagged "jpush". Notification arrivals, notification
 * openings and any other action are only logged.
 */
package com.dalsaria.msg.push.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalsaria.msg.push.log.Logger;
import com.dalsaria.msg.push.manager.PushMessageManager;
import com.dalsaria.msg.push.manager.PushRegistrar;
import com.dalsaria.edeviceid.DeviceIdFactory;

public class JpushTalkReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;
    private final String tag = this.getClass().getSimpleName();

    public JpushTalkReceiver() {
    }

    private void handleMessage(Context context, Bundle bundle) {
        // The payload is read from the cn.jpush.android.MESSAGE extra; if that key is absent
        // getString returns null, and the null is forwarded unchanged.
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        Logger.logDebug(this.getClass().getSimpleName(), "JPush receive message " + message);
        PushMessageManager.getInstance().onMessage(context, message, "jpush");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looked up on the first broadcast this receiver instance handles and kept in the field
        // afterwards.
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        Logger.logDebug(tag, "onReceive - " + intent.getAction() + ", extras: " + bundle);

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Logger.logDebug(tag, "JPush用户注册成功");
            // Both the registrar and the device id lookup get the application context rather than
            // the receiver's short-lived one.
            PushRegistrar.getInstance().register(context.getApplicationContext(), DeviceIdFactory.getDeviceId(context.getApplicationContext()));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.logDebug(tag, "接受到推送下来的自定义消息");
            this.handleMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.logDebug(tag, "接受到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.logDebug(tag, "用户点击打开了通知");
        } else {
            Logger.logDebug(tag, "Unhandled intent - " + intent.getAction());
        }
    }
}
