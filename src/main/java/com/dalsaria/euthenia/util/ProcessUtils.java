/*
 * Reports which process the code runs in and converts dp to pixels, using the application context
 * held by DalsariaAdManager. isMainProcess and isCurrentProcess both compare a name against the
 * result of getCurrentProcessName.
 */
package com.dalsaria.euthenia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.TypedValue;

import com.dalsaria.euthenia.manager.DalsariaAdManager;

import java.util.List;

public final class ProcessUtils {
    private static final String TAG = ProcessUtils.class.getSimpleName();

    private ProcessUtils() {

    }

    /**
     * Scales by display density and truncates the result: 10 dp gives 15 px at density 1.5 and 13
     * px at density 1.33.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DalsariaAdManager.getInstance().getApplicationContext().getResources().getDisplayMetrics());
    }

    public static String getCurrentProcessName(Context context) {
        // Scans the running processes for this pid. The empty string is returned when none
        // matches, or when the lookup throws, for example on a null list.
        String currentProcessName = "";
        try {
            int pid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    currentProcessName = process.processName;
                }
            }
        } catch (Throwable e) {
            Logger.AdLog.error(TAG, e);
        }
        return currentProcessName;
    }

    /**
     * @Description 是否是主进程
     */
    public static boolean isMainProcess() {
        Context context = DalsariaAdManager.getInstance().getApplicationContext();
        // An app's default process is named after its package, so a match means the main process.
        return TextUtil.isEqual(context.getApplicationContext().getPackageName(), getCurrentProcessName(context));
    }

    public static boolean isCurrentProcess(String process) {
        return TextUtil.isEqual(process, getCurrentProcessName(DalsariaAdManager.getInstance().getApplicationContext()));
    }
}
