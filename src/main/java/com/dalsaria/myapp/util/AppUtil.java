/*
 * Holds static state shared across the app's dialogs and its package receiver. It also offers two
 * package queries: whether a package is known to the package manager, and a list of user-installed
 * apps as maps ready for display.
 */
package com.dalsaria.myapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtil {
    // 首页视图样式：0 或 1
    public static int viewShow = 1;
    //标记是否由对话框发起了卸载
    public static boolean pendingUninstall = false;
    public static boolean checkedFlag = false;

    public static int modeFirst = 0;
    public static int modeSecond = 1;
    public static int modeThird = 2;

    /**
     * Returns false for a null or empty name without querying. Any lookup exception also counts as
     * not installed. GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        if (null == packageName || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each map holds "pkg" (the package name), "title" (its label), "icon" (a Drawable) and "lx",
     * which is always "1". Apps with FLAG_SYSTEM set, this app itself and
     * com.yunos.tv.launchercust are left out. Order follows getInstalledPackages.
     */
    public static ArrayList<HashMap<String, Object>> listUserApps(
            Context ctx) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = ctx.getPackageManager();
        ArrayList<HashMap<String, Object>> allApps = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> appMap;
        List<PackageInfo> packageInfos = ctx.getPackageManager()
                .getInstalledPackages(0);
        List<PackageInfo> userList = new ArrayList<PackageInfo>();
        List<PackageInfo> systemList = new ArrayList<PackageInfo>();
        // 遍历系统所有已经安装的应用，将应用分为系统应用和用户安装应用两类
        String ownerPackageName = ctx.getPackageName();
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo pinfo = packageInfos.get(i);
            // A clear FLAG_SYSTEM bit marks a user-installed package. For example, flags
            // containing FLAG_SYSTEM give a non-zero result and go to the system branch.
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!pinfo.applicationInfo.packageName
                        .equals(ownerPackageName)
                        && !pinfo.applicationInfo.packageName
                        .equals("com.yunos.tv.launchercust")) {
                    userList.add(pinfo);
                    appMap = new HashMap<String, Object>();
                    appMap.put("pkg", pinfo.applicationInfo.packageName);
                    appMap.put("title",
                            pinfo.applicationInfo.loadLabel(pm));
                    appMap.put("icon", pinfo.applicationInfo.loadIcon(pm));
                    appMap.put("lx", "1");
                    allApps.add(appMap);
                }
            } else {
                systemList.add(pinfo);
            }

        }
        return allApps;
    }
}
