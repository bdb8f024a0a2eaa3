/*
 * Runs one check per startUpdate call on a new thread. It sends the app key, channel, package name
 * and installed versionCode as a GET query, then reads the JSON answer. When the answer's
 * versioncode is higher, it queues a DownloadEntry built from the answer. Every failure along the
 * way ends in one log line.
 */
package com.dalsaria.update;

import android.content.Context;

import com.dalsaria.downloader.core.DownloadManager;
import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.update.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Self-update: asks the update server for this app's newest version and, when it is newer than
 * the installed one, downloads it; the downloader then starts its install.
 */
public class Update {
    private static final String CHECK_URL = "http://update.example/sdk/check";

    private final Context context;
    private final String appKey;
    /**
     * Sent as the channel query value unless setChannel replaces it before the check runs.
     */
    private String channel = "default";

    public Update(Context context, String appKey) {
        // Keeps the application context, so the background thread holds no activity.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Checks off the main thread; with no newer version nothing happens.
     */
    public void startUpdate(final boolean manual) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Each string value is URL-encoded as UTF-8, so a key or channel with spaces
                    // or '&' cannot break the query.
                    String url = CHECK_URL + "?appkey=" + URLEncoder.encode(appKey, "UTF-8")
                            + "&channel=" + URLEncoder.encode(channel, "UTF-8")
                            + "&packagename=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                            + "&versioncode=" + versionCode;
                    JSONObject info = new JSONObject(get(url));
                    // optInt gives 0 when versioncode is missing, so an answer without one never
                    // counts as newer than an installed version of 1 or more.
                    if (info.optInt("versioncode") > versionCode) {
                        // The id is package plus new version, e.g. "com.app_13" for versioncode
                        // 13; getString throws when the answer has no url, which lands in the
                        // catch below.
                        DownloadEntry entry = new DownloadEntry(context.getPackageName() + "_" + info.optInt("versioncode"),
                                info.getString("url"), info.optString("reurl"), info.optString("reurl2"),
                                info.optString("versionname"), info.optString("md5"), info.optInt("size"),
                                context.getPackageName(), null);
                        LogUtil.log("new version " + info.optInt("versioncode") + " over " + versionCode);
                        DownloadManager.getInstance(context).add(entry);
                    }
                } catch (Exception e) {
                    // Catches network errors, non-JSON bodies and a missing url alike.
                    LogUtil.log("update check failed: " + e);
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 s, so a server that stalls ends the check instead of holding the
        // thread.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Throws for an error status, so a failed check never reaches JSON parsing.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8 only after the stream ends.
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            conn.disconnect();
        }
    }
}
