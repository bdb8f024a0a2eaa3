/*
 * Groups package operations over the platform PackageManager: checking whether a package is
 * installed, launching it, handing an APK to the system installer, finding a downloaded APK in
 * Config.SD_PATH, and building the app list for the grid. The static helpers reach the
 * PackageManager through MainActivity.getInstance(), so that activity must already exist. getApp
 * returns maps keyed PackageName, loadLabel, loadIcon, VersionName and VersionCode, with user apps
 * ahead of system apps. It also records in hasDalsaria whether a fixed market package was among
 * them.
 */
package com.dalsaria.myapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppManager {

    private boolean hasDalsaria = false;

    /**
     * 判断应用是否已安装
     */
    public static boolean checkIfInstalled(String pkgName) {
        // True only when the lookup returns without throwing; a null or empty name returns false
        // without any lookup. Because of GET_UNINSTALLED_PACKAGES, a package that was uninstalled
        // but kept its data still counts as installed.
        boolean result = false;
        if (null != pkgName && !"".equals(pkgName)) {
            try {
                MainActivity.getInstance().getPackageManager()
                        .getApplicationInfo(pkgName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static String getFileName(String url) {
        String filename = url.substring(url.lastIndexOf('/') + 1);
        if (filename == null || "".equals(filename.trim())) {
            filename = UUID.randomUUID() + ".apk";
        }
        return filename;
    }

    public static boolean isApkFileExist(String apkFileName) {
        boolean flag = false;
        // isApkFileExist matches exact, case-sensitive names among the direct entries of
        // Config.SD_PATH only. It returns false when the directory is missing or the listing is
        // null or empty.
        File file = new File(Config.SD_PATH);
        if (!file.exists()) {
            return false;
        }
        String[] fNames = file.list();
        if (fNames != null && fNames.length > 0) {
            for (String name : fNames) {
                if (name.equals(apkFileName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static void run(String packageName) {
        PackageInfo pi = null;
        try {
            pi = MainActivity.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A package that cannot be found is ignored silently; the lookup exception is only
        // printed.
        if (pi == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        /**
         * 通过getPackageManager()的queryIntentActivities方法遍历得到所有能打开的activity的类名
         */
        List<ResolveInfo> apps = MainActivity.getInstance().getPackageManager().queryIntentActivities(resolveIntent, 0);
        if (apps.size() > 0) {
            for (ResolveInfo ri : apps) {
                if (null != ri) {
                    packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    // Request code 200 comes back to MainActivity's onActivityResult when the
                    // launched activity finishes.
                    MainActivity.getInstance().startActivityForResult(intent, 200);
                }
                // This break sits outside the null check, so only the first resolved activity is
                // ever looked at. If that entry is null, nothing is launched.
                break;
            }
        }

    }

    private boolean noApp;

    public boolean isNoApp() {
        return noApp;
    }

    public static void install(Context context, File f) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(f);
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // installer screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public List getApp(Context context) {
        return getApp(context, false);
    }

    public List getApp(Context context, boolean uninstallScreen) {
        List allApps = new ArrayList();
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        List user = new ArrayList();
        List sys = new ArrayList();
        boolean isUser;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runs = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (PackageInfo packageInfo : packageInfos) {

            isUser = false;
            boolean isList = false;
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // An updated system app is always listed, and it is always filed with system apps
            // because isUser stays false, whatever uninstallScreen is.
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isList = true;
            } else {
                // With uninstallScreen set, system apps that were never updated are left out;
                // otherwise every package is considered.
                if (uninstallScreen) {
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isUser = true;
                        isList = true;
                    }
                } else {
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isUser = true;
                        isList = true;
                    } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        isList = true;
                    }
                }
            }


            if (isList) {
                String packageName = packageInfo.packageName;
                // Drops any package whose name contains "com.android." anywhere, and the framework
                // package "android".
                if (packageName.indexOf("com.android.") < 0 && !packageName.equals("android")) {
                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setPackage(packageName);
                    ResolveInfo ri = context.getPackageManager().resolveActivity(resolveIntent, PackageManager.GET_INTENT_FILTERS);
                    // Skips packages with no launcher activity, and this app's own package, so
                    // neither appears in the list.
                    if (ri == null || "com.dalsaria.myapp".equals(packageName)) {
                        continue;
                    }
                    Map map = new HashMap();

                    map.put("PackageName", packageName);
                    String loadLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    map.put("loadLabel", loadLabel);
                    Drawable loadIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                    map.put("loadIcon", loadIcon);
                    String versionName = packageInfo.versionName;
                    map.put("VersionName", versionName);
                    map.put("VersionCode", packageInfo.versionCode);
                    if (isUser) {
                        // Inside the user list, this one package is put at index 0; every other
                        // user app is appended in the order the PackageManager returned it.
                        if ("com.dangbeimarket".equals(packageName)) {
                            user.add(0, map);
                        } else {
                            user.add(map);
                        }
                    } else {
                        sys.add(map);
                    }
                }
            }
        }
        allApps.addAll(user);
        allApps.addAll(sys);

        hasDalsaria = false;
        int size = allApps.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) allApps.get(i);
            if (map.get("PackageName").toString().equals("com.dangbeimarket")) {
                // hasDalsaria is cleared before this loop, so each call checks the current list.
                hasDalsaria = true;
                break;
            }
        }
        // When the market package is missing, a placeholder is put first. It carries only
        // PackageName, loadLabel and loadIcon, so a reader of VersionName or VersionCode gets null
        // for it. Its icon comes from ImageCache.load, which needs ImageCache.init to have run.
        if (!hasDalsaria) {
            Map map = new HashMap();
            map.put("PackageName", "com.dangbeimarket");
            map.put("loadLabel", "示例商店");
            Bitmap b = ImageCache.load("dalsaria_icon.png");
            Drawable loadIcon = new BitmapDrawable(b);
            map.put("loadIcon", loadIcon);
            allApps.add(0, map);
        }

        return allApps;
    }
}
