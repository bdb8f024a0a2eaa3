/*
 * Reads the distribution channel name from the APK through ChannelHelper, falling back to "znds"
 * when none is found. It then starts Umeng analytics with that channel and the given key.
 */
package com.dalsaria.myapp.util;

import android.content.Context;

import com.apk.channel.reader.ChannelHelper;
import com.umeng.analytics.MobclickAgent;

public class ChannelUtil {
    // 获取渠道号
    public static String getChannel(Context context) {
        String channel = ChannelHelper.getChannel(context);

        if (channel == null) {
            channel = "znds";
        }
        return channel;
    }

    // umeng统计自定义渠道
    public static void initAnalytics(Context context, String umengKey) {
        String channel = getChannel(context);
        if (channel != null) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, umengKey, channel));
        }
    }
}
