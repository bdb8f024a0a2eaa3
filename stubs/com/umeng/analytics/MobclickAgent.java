/* Stand-in for the analytics client (not rebuilt here): it records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL, E_UM_ANALYTICS_OEM
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /**
     * Empty bodies here time no session, whereas the real client starts and ends a session with
     * each onResume and onPause pair.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
