/*
 * Turns package install and removal broadcasts into messages on MainActivity.mhandler: 1001 to
 * refresh, or 0 when a pending uninstall completes. Installing the package named "com.myapp" posts
 * nothing.
 */
package com.dalsaria.myapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.dalsaria.myapp.util.AppUtil;

public class PackageReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            //distinguish from myapp package by string

            if (!intent.getDataString().substring("package:".length()).equals("com.myapp")) {
                Message msg = new Message();
                msg.what = 1001;
                MainActivity.mhandler.sendMessage(msg);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            //distinguish from myapp package by string
            if (!intent.getDataString().substring("package:".length()).equals("com.myapp") && AppUtil.pendingUninstall) {
                Message msg = new Message();
                msg.what = 0;
                MainActivity.mhandler.sendMessage(msg);
                Log.i("=========","本应用");
            }else {
                Log.i("=========","其他应用");
                Message msg = new Message();
                msg.what = 1001;
                MainActivity.mhandler.sendMessage(msg);
            }
        }

    }

    private String format(int id, String text) {
        String textString = mContext.getString(id);
        return String.format(textString, text);
    }
}
