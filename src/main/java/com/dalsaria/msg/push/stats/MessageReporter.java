/*
 * Sends message and app lifecycle events to the message server as HTTP POST forms through the
 * shared HttpClient. Every request carries a device id from DeviceIdFactory and a fixed SDK
 * version string. The four report methods share one endpoint and differ only in the name of the
 * status parameter. Only fetchDevTag and postMessageInfo pass a callback; the report methods pass
 * null, so their responses are not seen here.
 */
package com.dalsaria.msg.push.stats;

import android.content.Context;
import android.util.Log;

import com.dalsaria.msg.push.data.HttpClient;
import com.dalsaria.edeviceid.DeviceIdFactory;

import java.util.HashMap;
import java.util.Map;

public class MessageReporter {

    private static MessageReporter instance;

    /**
     * Shared by all four report methods, whose forms differ only in which status key they carry.
     */
    private String trackSuccessUrl = "http://msgserver.example/v3/public/tj_success";

    private String devTagUrl = "http://msgserver.example/v3/public/devtag";

    public static MessageReporter getInstance() {
        if (instance == null) {
            instance = new MessageReporter();
        }
        return instance;
    }

    public void fetchDevTag(Context context, String packName, HttpClient.HttpCallback callBack) {
        Map<String, String> params = new HashMap<>();
        // This version string is written in six places in this class, under sdkcode and once under
        // ccode, so each copy must be updated to keep them equal.
        params.put("sdkcode", "1.5.5-SNAPSHOT");
        params.put("packname", packName);
        params.put("deviceId", DeviceIdFactory.getDeviceId(context));
        HttpClient.getInstance().post(devTagUrl, params, callBack);
    }

    public void postMessageInfo(Context context, String msgId, String ctype) {
        // MessageRunInfo only carries the values. Its getCType turns a null ctype into an empty
        // string, while msgId goes into the form as given.
        final MessageRunInfo messageRunInfo = new MessageRunInfo();
        messageRunInfo.setMsgId(msgId);
        messageRunInfo.setCType(ctype);

        Log.d("postMessageInfo", messageRunInfo.toString());

        Map<String, String> params = new HashMap<>();
        params.put("msgid", messageRunInfo.getMsgId());
        params.put("devid", DeviceIdFactory.getDeviceId(context));
        // msgtype and installtype are always sent empty.
        params.put("msgtype", "");
        params.put("installtype", "");
        params.put("ctype", messageRunInfo.getCType());
        params.put("ccode", "1.5.5-SNAPSHOT");

        // Unlike the two URL fields, this endpoint is written inline, and its callback only logs
        // the response.
        HttpClient.getInstance().post("http://msgserver.example/v3/public/tj_message", params, new HttpClient.HttpCallback() {
            @Override
            public void onResult(String result) {
                Log.d("postMessageInfo", "result:" + result);
            }
        });
    }

    public void reportReceiveSuccess(Context context, String receive_success, String msgid, String packagename) {
        Map<String, String> params = new HashMap<>();
        params.put("sdkcode", "1.5.5-SNAPSHOT");
        params.put("receive_success", receive_success);
        params.put("msgid", msgid);
        params.put("packagename", packagename);
        params.put("devid", DeviceIdFactory.getDeviceId(context));
        HttpClient.getInstance().post(trackSuccessUrl, params, null);
    }

    public void reportRunSuccess(Context context, String run_success, String msgid, String packagename) {
        Map<String, String> params = new HashMap<>();
        params.put("sdkcode", "1.5.5-SNAPSHOT");
        params.put("run_success", run_success);
        params.put("msgid", msgid);
        params.put("packagename", packagename);
        params.put("devid", DeviceIdFactory.getDeviceId(context));
        HttpClient.getInstance().post(trackSuccessUrl, params, null);
    }

    public void reportInstallSuccess(Context context, String Install_success, String msgid, String packagename) {
        Map<String, String> params = new HashMap<>();
        params.put("sdkcode", "1.5.5-SNAPSHOT");
        // This key starts with a capital letter, unlike the other status keys, and is sent exactly
        // as written.
        params.put("Install_success", Install_success);
        params.put("msgid", msgid);
        params.put("packagename", packagename);
        params.put("devid", DeviceIdFactory.getDeviceId(context));
        HttpClient.getInstance().post(trackSuccessUrl, params, null);
    }

    public void reportUninstallSuccess(Context context, String uninstall_success, String msgid, String packagename) {
        Map<String, String> params = new HashMap<>();
        params.put("sdkcode", "1.5.5-SNAPSHOT");
        params.put("uninstall_success", uninstall_success);
        params.put("msgid", msgid);
        params.put("packagename", packagename);
        params.put("devid", DeviceIdFactory.getDeviceId(context));
        HttpClient.getInstance().post(trackSuccessUrl, params, null);
    }
}
