package com.dalsaria.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

/**
 * Delivers a broadcast to the manifest's receivers as the system does. Robolectric's own
 * sendBroadcast registers manifest receivers without their data schemes, so package broadcasts
 * (data "package:NAME") would reach none of them; the package manager resolves them in full.
 */
public class SystemBroadcasts {
    public static void send(Context context, Intent intent) {
        try {
            for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(context, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
