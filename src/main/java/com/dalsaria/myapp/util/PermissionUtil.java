/*
 * Thin wrappers over the support library permission calls. Each request gets a new request code
 * from an atomic counter, starting at 1.
 */
package com.dalsaria.myapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionUtil {

    private static final AtomicInteger requestCodeCounter = new AtomicInteger(0);


    public static boolean requestPermissions(Activity activity, String[] permissions) {
        int requestCode = requestCodeCounter.incrementAndGet();
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        // true only means the request was sent; the grant result arrives later through the
        // activity's permission callback with this request code.
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
