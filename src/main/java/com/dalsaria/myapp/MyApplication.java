/*
 * Process-wide startup that stores the instance in a static field. It then initialises, in order,
 * the ad manager, analytics with its scenario type, push, a second analytics agent, and finally
 * the ad builder with the device id and the APK channel.
 */
package com.dalsaria.myapp;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.apk.channel.reader.ChannelHelper;
import com.dalsaria.edeviceid.DeviceIdFactory;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.flames.AdInitBuilder;
import com.dalsaria.msg.push.manager.PushInitializer;
import com.dalsaria.myapp.util.ChannelUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;

    /**
     * MultiDex.install runs before onCreate, so classes in secondary dex files can already be
     * loaded when the SDKs are initialised.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DalsariaAdManager.init(this, "YOUR_DALSARIA_APP_KEY", "YOUR_DALSARIA_APP_SECRET");

        ChannelUtil.initAnalytics(this, "YOUR_UMENG_APP_KEY");

        // 统计功能相关代码
        MobclickAgent.setScenarioType(instance, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM );

        PushInitializer.getInstance().init(this, true);

        TCAgent.init(this);

        AdInitBuilder.getInstance()
                .setContext(this)
                .setDeviceId(DeviceIdFactory.getDeviceId(this))
                .setChannel(ChannelHelper.getChannel(this, "znds"))
                .build();
    }
}
