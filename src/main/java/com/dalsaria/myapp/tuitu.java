/*
 * Entry screen that, on its first creation in a process, picks a directory for cached APKs. It
 * then either closes at once when AppUtil.checkedFlag is set, clearing the flag, or opens
 * MainActivity. Each onStart starts the push service only when both write-settings and phone-state
 * permissions are held, and requests whichever is missing. onResume and onPause bracket a
 * "SplashScreen" page for analytics.
 */
package com.dalsaria.myapp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.dalsaria.msg.push.manager.PushInitializer;
import com.dalsaria.myapp.util.AppUtil;
import com.dalsaria.myapp.util.PermissionUtil;
import com.dalsaria.myapp.util.StorageUtil;
import com.dalsaria.myapp.util.base.tools.ApkCacheConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class tuitu extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cachePath is static, so these storage checks run only while it is still null, which is
        // once per process.
        if (ApkCacheConfig.cachePath == null) {
            ApkCacheConfig.sdcardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            ApkCacheConfig.dcimWritable = StorageUtil.isDcimWritable();
            // External storage is used only when it is mounted and DCIM is writable. For example,
            // storage that is mounted but not writable falls back to the internal cache dir, and
            // so does unmounted storage.
            if (ApkCacheConfig.sdcardMounted) {
                if (!ApkCacheConfig.dcimWritable) {
                    ApkCacheConfig.cachePath = getCacheDir().toString();
                } else {
                    ApkCacheConfig.cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wodeyy/";
                    File cacheDir = new File(ApkCacheConfig.cachePath);
                    if (!cacheDir.exists()) {
                        // mkdirs also creates any missing parent directories on the way to the
                        // cache dir.
                        cacheDir.mkdirs();
                    }
                }
            } else {
                ApkCacheConfig.cachePath = getCacheDir().toString();
            }
        }
        if(AppUtil.checkedFlag){
            AppUtil.checkedFlag=false;
            finish();
        }else
        {
            Intent intent = new Intent();
            intent.setClass(tuitu.this, MainActivity.class);
            startActivity(intent);
        }
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String[] permissions = {Manifest.permission.WRITE_SETTINGS};
        String[] permissionsPhoneState = {Manifest.permission.READ_PHONE_STATE};
        boolean hasWriteSettings = PermissionUtil.checkPermission(tuitu.this, permissions[0]);
        boolean hasPhoneState = PermissionUtil.checkPermission(tuitu.this, permissionsPhoneState[0]);
        // Push starts only when both checks pass; if either is missing, this onStart just requests
        // it, and the check runs again on the next onStart.
        if (hasWriteSettings && hasPhoneState) {
            //start jpush service
            PushInitializer.getInstance().start(this);
        }
        // Each missing permission gets its own request call, so when both are missing two requests
        // are made, phone state first.
        if (!hasPhoneState) {
            PermissionUtil.requestPermissions(tuitu.this,permissionsPhoneState);
        }
        if (!hasWriteSettings) {
            PermissionUtil.requestPermissions(tuitu.this,permissions);
        }
    }

}
