/*
 * Stand-in for the JPush client. The client is served as io.github.jpush:jiguang-sdk, but it
 * registers only through JPush's own servers and its native parts do not load under Robolectric,
 * so it is not added. This stand-in counts as registered at once and sends the app's own package
 * the cn.jpush.android.intent.REGISTRATION broadcast, as the client does once registered.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static void init(Context context) {
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
