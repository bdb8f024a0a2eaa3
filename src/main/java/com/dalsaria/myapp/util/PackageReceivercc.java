/*
 * Reacts to package install and removal broadcasts. When com.yunos.tv.launchercust is installed
 * while com.dbznds.store is missing, it deletes the cached APK and asks MainActivity to download
 * it again. A removal refreshes the app list only if an uninstall dialog set
 * AppUtil.pendingUninstall, and then clears the flag.
 */
package com.dalsaria.myapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsaria.myapp.MainActivity;
import com.dalsaria.myapp.util.base.tools.ApkCacheConfig;

import java.io.File;

public class PackageReceivercc extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取包安装的广播
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

            //1.判断当前这个包是否是launchercust
            String packageName = intent.getDataString();
            //data形如 package:包名
            packageName = packageName.split(":")[1];
            //2.判断一下商城应用是否存在
            if (packageName.equals("com.yunos.tv.launchercust") && !AppUtil.isPackageInstalled("com.dbznds.store", context)) {
                //3.删除已缓存的安装包后重新下载
                String marketName = ApkCacheConfig.apkFileName;
                // cachePath is joined directly to the file name, so it must end with a path
                // separator.
                File file = new File(ApkCacheConfig.cachePath + marketName);
                if (file.exists()) {
                    file.delete();
                }
                MainActivity.downloadUpdate();
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (AppUtil.pendingUninstall) {
                //刷新列表
                MainActivity.refreshAppList(context);
                // Cleared after the refresh, so removals not started from the dialog do not
                // refresh again.
                AppUtil.pendingUninstall = false;
            }
        }
    }
}
