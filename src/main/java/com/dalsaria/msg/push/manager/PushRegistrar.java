package com.dalsaria.msg.push.manager;

import android.content.Context;

import com.dalsaria.msg.push.data.HttpClient;
import com.dalsaria.msg.push.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device with the message server, so messages can be pushed to it.
 */
public class PushRegistrar {
    private static PushRegistrar instance;

    private String registerUrl = "http://msgserver.example/v3/public/register";

    public static synchronized PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    public void register(Context context, String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("sdkcode", "1.5.5-SNAPSHOT");
        params.put("devid", deviceId);
        params.put("packagename", context.getPackageName());
        HttpClient.getInstance().post(registerUrl, params, new HttpClient.HttpCallback() {
            @Override
            public void onResult(String result) {
                Logger.logDebug("PushRegistrar", "register result:" + result);
            }
        });
    }
}
