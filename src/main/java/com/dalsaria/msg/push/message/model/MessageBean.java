package com.dalsaria.msg.push.message.model;

import android.text.TextUtils;

import com.dalsaria.msg.push.log.DebugLog;
import com.dalsaria.downloader.entities.DownloadEntry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean implements Serializable {

    public static final String TABLE_NAME = "messages";

    public static final String MID = "id";
    public static final String TYPE = "type";
    public static final String POP_TYPE = "poptype";
    public static final String PACKAGE_NAME = "packname";
    public static final String DOWNLOAD_URL = "downurl";
    public static final String RECOM_TEXT = "text";
    public static final String JUMP_URL = "jumpurl";
    public static final String APP_INFO = "appinfo";
    public static final String APP_NAME = "appname";
    /**
     * Used only in JSON. The messages table has no column for it, so appId is lost after a round
     * trip through the database.
     */
    public static final String APP_ID = "appid";

    private long id;
    private int type;
    private String packName;
    private String downloadUrl;
    private String text;
    private String jumpUrl;
    private String popType;
    private String appInfo;
    private String appName;

    private String appId;

    // Returns null when the JSON cannot be parsed.
    public static MessageBean fromJson(String messageBeanJson) {
        MessageBean messageBean = null;
        if (messageBeanJson != null) {
            MessageBean parsed = new MessageBean();
            try {
                JSONObject jsonObject = new JSONObject(messageBeanJson);
                // The opt getters do not throw for absent keys. A missing number becomes 0 and a
                // missing string becomes an empty string.
                parsed.setId(jsonObject.optLong(MessageBean.MID));
                parsed.setType(jsonObject.optInt(MessageBean.TYPE));
                parsed.setPackName(jsonObject.optString(MessageBean.PACKAGE_NAME));
                parsed.setDownloadUrl(jsonObject.optString(MessageBean.DOWNLOAD_URL));
                parsed.setText(jsonObject.optString(MessageBean.RECOM_TEXT));
                parsed.setJumpUrl(jsonObject.optString(MessageBean.JUMP_URL));
                parsed.setPopType(jsonObject.optString(MessageBean.POP_TYPE));
                parsed.setAppInfo(jsonObject.optString(MessageBean.APP_INFO));
                parsed.setAppId(jsonObject.optString(MessageBean.APP_ID));
                parsed.setAppName(jsonObject.optString(MessageBean.APP_NAME));
                messageBean = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageBean;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The comparisons are case-sensitive and null-safe, so a null popType answers false to all
     * three checks.
     */
    public boolean isQuiet() {
        return "quiet".equals(popType);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isNoAlert() {
        return "noalert".equals(popType);
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public boolean isRightUp() {
        return "rightup".equals(popType);
    }


    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so null string fields are left out of the output, while id
            // and type are always written.
            jsonObject.putOpt(MID, id)
                    .putOpt(TYPE, type)
                    .putOpt(PACKAGE_NAME, packName)
                    .putOpt(DOWNLOAD_URL, downloadUrl)
                    .putOpt(RECOM_TEXT, text)
                    .putOpt(JUMP_URL, jumpUrl)
                    .putOpt(POP_TYPE, popType)
                    .putOpt(APP_INFO, appInfo)
                    .putOpt(APP_ID, appId)
                    .putOpt(APP_NAME, appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    // The download URL field holds comma-separated parts; missing parts stay null.
    public DownloadEntry toDownloadEntry() {

        String adUrl = null;
        String apkName = null;
        String logo = null;
        String appName = null;
        String md5 = null;
        int totalLength = 0;

        // downloadUrl must be non-null here. split drops trailing empty strings, so "a,b," yields
        // two parts.
        String[] parts = downloadUrl.split(",");
        try {
            // With "a,b" the values are adUrl a and apkName b. Reading parts[2] then throws, and
            // the catch leaves logo null while keeping the earlier values. With just "a", only
            // adUrl is set.
            adUrl = parts[0];
            apkName = parts[1];
            logo = parts[2];
        } catch (RuntimeException e) {
            logo = null;
        }

        if (!TextUtils.isEmpty(appInfo)) {
            JSONObject appInfoObject = null;
            try {
                appInfoObject = new JSONObject(appInfo);
                appInfoObject.optString("id");
                md5 = appInfoObject.optString("md5v");
                // This local shadows the field, so the entry's app name comes from appInfo's
                // packName key rather than from the bean's own appName.
                appName = appInfoObject.optString("packName");
                // A missing totalLength key gives 0, the same as the default used when appInfo is
                // empty or malformed.
                totalLength = appInfoObject.optInt("totalLength");
            } catch (JSONException e) {
                // malformed app info leaves the defaults in place
            }
        }

        // The same appName value is passed in two argument positions.
        DownloadEntry entry = new DownloadEntry(appName, adUrl, null, null, appName, md5, totalLength, apkName, logo);
        DebugLog.log("getEntry" + entry.toString());
        return entry;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAppId() {
        return appId;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public long getId() {
        return id;
    }

    public void setPopType(String popType) {
        this.popType = popType;
    }

    public int getType() {
        return type;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getPackName() {
        return packName;
    }

    /**
     * Both an empty string and null yield the default.
     */
    public String getAppNameOrDefault(String defaultName) {
        return TextUtils.isEmpty(appName) ? defaultName : appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getText() {
        return text;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPopType() {
        return popType;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        return "MessageBean{" +
                "id=" + id +
                ", type=" + type +
                ", packname='" + packName + '\'' +
                ", downurl='" + downloadUrl + '\'' +
                ", text='" + text + '\'' +
                ", jumpurl='" + jumpUrl + '\'' +
                ", poptype='" + popType + '\'' +
                ", appinfo='" + appInfo + '\'' +
                ", appname='" + appName + '\'' +
                ", appid='" + appId + '\'' +
                '}';
    }
}
