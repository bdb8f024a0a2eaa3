/*
 * Gathers device facts as strings and numbers: build fields, Wi-Fi and network state, storage
 * sizes, memory total, CPU name and the ARP neighbour table. The plain getters read Android APIs
 * or /proc directly. Memory and ARP data instead come from execCommand, which runs a shell command
 * on a new thread, parses its lines into a map according to InfoType and passes the map to a
 * MapCallback on that thread. The load and refresh methods store the parsed results in the
 * volatile fields memTotal, macList and deviceCount, which the getters return; until a load
 * finishes these hold their defaults.
 */
package com.dalsaria.euthenia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @description 设备相关信息
 */

public final class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * 主动获取Mac地址
     */
    public static void refreshArpMacs() {
        // Runs on the worker thread of execCommand. deviceCount becomes the full map size, even
        // above 10, while macList keeps at most ten values; HashMap iteration order decides which
        // ten. A null map, from a failed command, leaves both fields unchanged, and nobody is
        // notified.
        execCommand("cat /proc/net/arp", new MapCallback() {
            @Override
            public void onResult(Map<String, String> map) {
                try {
                    if (map != null) {
                        StringBuilder sb = new StringBuilder();
                        List<String> data = new ArrayList<>();
                        Iterator<String> itera = map.keySet().iterator();
                        deviceCount = map.size();
                        while (itera.hasNext()) {
                            data.add(map.get(itera.next()));
                        }
                        if (deviceCount > 10) {
                            boolean showComma = false;
                            for (int i = 0; i < 10; i++) {
                                if (showComma) {
                                    sb.append(",");
                                } else {
                                    showComma = true;
                                }
                                sb.append(data.get(i));
                            }

                        } else {
                            boolean showComma = false;
                            for (String string : data) {
                                if (showComma) {
                                    sb.append(",");
                                } else {
                                    showComma = true;
                                }
                                sb.append(string);
                            }
                        }
                        // Strips the padding left from the ARP columns, so a value such as "
                        // aa:bb:cc:dd:ee:ff" joins as aa:bb:cc:dd:ee:ff.
                        macList = sb.toString().replace(" ", "");
                    }
                } catch (Throwable throwable) {
                    Logger.AdLog.error(TAG, throwable);
                }
            }
        }, InfoType.macs);
    }

    /**
     * The block size is divided by 2^30 as a float first, so the multiplication is float
     * arithmetic rather than int; for example 1,000,000 blocks of 4096 bytes give about 3.81. A
     * null StatFs, from a failed createStatFs, counts as 0.
     */
    private static float totalSpaceGb(StatFs statFs) {
        if (statFs == null) {
            return 0;
        }
        return statFs.getBlockCount() * (statFs.getBlockSize() / (1024f * 1024f * 1024f));
    }

    /**
     * Same formula as totalSpaceGb, but with the count of available blocks.
     */
    private static float availableSpaceGb(StatFs statFs) {
        if (statFs == null) {
            return 0;
        }
        return statFs.getAvailableBlocks() * (statFs.getBlockSize() / (1024f * 1024f * 1024f));
    }

    /**
     * Maps each volume path from the hidden StorageManager.getVolumePaths, called by reflection,
     * plus the data directory, to its total size in GB with two decimals and a dot separator, e.g.
     * "25.34". If reflection or a lookup throws, the map keeps the entries added so far, so it may
     * be empty but is still returned. A path that StatFs cannot open is stored as "0.00".
     */
    @SuppressLint("NewApi")
    public static HashMap<String, String> getStorageVolumeSizes(Context context) {
        HashMap<String, String> volumeSizes = new HashMap<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            String[] volumePaths = (String[]) getVolumePathsMethod.invoke(sm);
            for (int i = 0; i < volumePaths.length; i++) {
                String path = volumePaths[i];
                StatFs stat = createStatFs(path);
                float res = totalSpaceGb(stat);
                volumeSizes.put(path, String.format(Locale.ENGLISH, "%.2f", res));
            }
            // The data partition is added after the volumes, replacing any entry already stored
            // under the same path.
            String path = Environment.getDataDirectory().getAbsolutePath();
            StatFs stat = createStatFs(path);
            float dataTotal = totalSpaceGb(stat);
            volumeSizes.put(path, String.format(Locale.ENGLISH, "%.2f", dataTotal));
        } catch (Throwable e) {
            Logger.AdLog.error(TAG, e);
        }
        return volumeSizes;
    }

    /**
     * Written and then read by the two Wi-Fi getters on each call; no other method uses them.
     */
    private static WifiManager wifiManager;
    private static WifiInfo wifiInfo;
    /**
     * Written from the worker threads of execCommand callbacks and read from any thread, hence
     * volatile. memTotal and macList stay empty and deviceCount stays 0 until a load finishes or a
     * setter runs.
     */
    private static volatile String memTotal = "";
    private static volatile String macList = "";
    private static volatile int deviceCount = 0;

    private DeviceInfo() {
    }

    public static int getDeviceCount() {
        return deviceCount;
    }

    public static void setDeviceCount(int deviceCount) {
        DeviceInfo.deviceCount = deviceCount;
    }

    /**
     * Picks bytes below 1024, KB below 1 MiB and MB for everything larger, so 1536 gives "1.50KB"
     * and 32 GiB gives "32768.00MB". DecimalFormat uses the default locale's symbols, so the
     * decimal separator may be a comma.
     */
    public static String formatSize(long totalSize) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (totalSize < 1024) {
            return df.format((double) totalSize) + "B";
        } else if (totalSize < 1024 * 1024) {
            double slen = (double) totalSize / 1024;
            return df.format(slen) + "KB";
        } else {
            double mlen = (double) totalSize / (1024d * 1024d);
            return df.format(mlen) + "MB";
        }
    }

    /**
     * The callback runs on the worker thread, and only after a map arrives; when the command
     * fails, memTotal is left unchanged and the callback is never called. A map without a MemTotal
     * key stores the text "nullMB".
     */
    public static void loadMemTotal(final Callback callback) {
        try {
            execCommand("cat /proc/meminfo", new MapCallback() {
                @Override
                public void onResult(Map<String, String> map) {
                    if (map != null) {
                        memTotal = map.get("MemTotal") + "MB";
                        callback.onComplete();
                    }
                }
            }, InfoType.mem);
        } catch (Exception e) {
            Logger.AdLog.error(TAG, e);
        }
    }

    public static void setMacList(String macList) {
        DeviceInfo.macList = macList;
    }

    public static void execCommand(final String command, final MapCallback mapCallback,
                                   final InfoType infoType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process p = null;
                BufferedReader dis = null;
                try {
                    p = Runtime.getRuntime().exec(command);
                    p.waitFor();
                    dis = new BufferedReader(new InputStreamReader(p.getInputStream(), "utf-8"));
                    String tmp;
                    String[] res = new String[2];
                    final HashMap<String, String> map = new HashMap<>();
                    while ((tmp = dis.readLine()) != null) {
                        // A line containing processor gives the trimmed text before the colon as
                        // key and the untrimmed text after it as value.
                        if (infoType == InfoType.cpu) {
                            if (tmp.contains("Processor") || tmp.contains("processor")) {
                                res = tmp.split(":");
                                map.put(res[0].trim(), res[1]);
                            }
                        } else if (infoType == InfoType.mem) {
                            if (tmp.contains("MemTotal") || tmp.contains("MemFree")) {
                                res = tmp.split(":");
                                try {
                                    // Example: "MemTotal:  3884712 kB" lower-cases to "  3884712
                                    // kb". It is cut one character before "kb", trimmed and
                                    // divided by 1024 with integer division, giving "3793" in MB.
                                    // A value that fails to parse is logged and replaced by a
                                    // fixed fallback string.
                                    String value = res[1].toLowerCase(Locale.CHINA);
                                    String size = String.valueOf(Integer.parseInt(value.substring(0, value.lastIndexOf("kb") - 1).trim()) / 1024);
                                    res[1] = size;
                                } catch (Exception e) {
                                    Logger.AdLog.error(TAG, e);
                                    res[1] = "\u03b4\u05aa";
                                }
                                map.put(res[0].trim(), res[1]);
                            }
                        } else if (infoType == InfoType.macs) {
                            // Skips the header line, which contains "IP". A line is split at its
                            // flags column ("0x2" or "0x0"; when both occur the "0x0" split wins),
                            // and skipped when it has neither. The key is the trimmed text before
                            // the flag.
                            if (!tmp.contains("IP")) {
                                res = new String[0];
                                if (tmp.contains("0x2")) {
                                    res = tmp.split("0x2");
                                }
                                if (tmp.contains("0x0")) {
                                    res = tmp.split("0x0");
                                }
                                if (res.length < 2) {
                                    continue;
                                }
                                res[1] = res[1].substring(0, res[1].lastIndexOf("*") - 1);
                                map.put(res[0].trim(), res[1]);
                            }
                        }
                    }
                    // On success the callback gets the map, which is empty if no line matched. If
                    // the command or the callback throws, the catch passes null instead, so a
                    // callback that throws is called a second time with null.
                    if (mapCallback != null) {
                        mapCallback.onResult(map);
                    }
                } catch (Exception e) {
                    Logger.AdLog.error(TAG, e);
                    if (mapCallback != null) {
                        mapCallback.onResult(null);
                    }
                } finally {
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (Exception e) {
                            Logger.AdLog.error(TAG, e);
                        }
                    }
                    if (p != null) {
                        try {
                            // exitValue throws if the process has not exited; either way it is
                            // destroyed, which also closes its streams.
                            p.exitValue();
                            p.destroy();
                        } catch (Exception e) {
                            Logger.AdLog.error(TAG, e);

                            p.destroy();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Build fields reported as "unknown" come back empty; getModel and getOsVersion follow the
     * same rule.
     */
    public static String getBrand() {
        return Build.BRAND.equals("unknown") ? "" : Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL.equals("unknown") ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE.equals("unknown") ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Returns the SSID as WifiInfo reports it, so a named network usually arrives wrapped in
     * double quotes; the placeholder "<unknown ssid>" becomes empty.
     */
    public static String getWifiSsid(Context context) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID().equals("<unknown ssid>") ? "" : wifiInfo.getSSID();
    }

    public static String getMacList() {
        return macList;
    }

    /**
     * Returns whatever WifiInfo reports, with no placeholder check.
     */
    public static String getWifiMacAddress(Context context) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public static String getMemTotal() {
        return memTotal;
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns what follows the first colon and its
     * whitespace. For example, "Processor\t: AArch64 Processor rev 4" gives "AArch64 Processor rev
     * 4". A missing or empty file, or a line without a colon, is caught and yields null.
     */
    public static String getCpuInfo() {
        String cpuModel = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/cpuinfo")), "utf-8"));
            String brandInfo = reader.readLine();
            cpuModel = brandInfo.split(":\\s+", 2)[1];
        } catch (Throwable e) {
            Logger.AdLog.error(TAG, e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Logger.AdLog.error(TAG, e);
            }
        }
        return cpuModel;
    }

    /**
     * The block size and block count are held as long before multiplying, so the product is
     * computed in long arithmetic.
     */
    public static long getInternalTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static String getTotalStorage(Context context) {
        String totalStorage = null;
        float totalInternalStorage = 0;
        float externalStorageSize = 0;
        HashMap<String, String> volumeSizes = getStorageVolumeSizes(context);
        if (volumeSizes != null) {
            Set<Map.Entry<String, String>> sets = volumeSizes.entrySet();
            for (Map.Entry<String, String> entry : sets) {
                try {
                    String key = entry.getKey().toLowerCase(Locale.ENGLISH);
                    String value = entry.getValue();
                    // Turns a comma into a dot before parsing, because Float.parseFloat accepts
                    // only a dot.
                    if (!TextUtils.isEmpty(value) && value.contains(",")) {
                        value = value.replace(",", ".");
                    }
                    // Paths containing "sdcard" count as external and other paths containing
                    // "data" count as internal. Remaining volumes are skipped, and a value that
                    // fails to parse is logged and skipped.
                    if (key.indexOf("sdcard") >= 0) {
                        externalStorageSize += Float.parseFloat(value);
                    } else {
                        if (key.indexOf("data") >= 0) {
                            totalInternalStorage += Float.parseFloat(value);
                        }
                    }
                } catch (Throwable e) {
                    Logger.AdLog.error(TAG, e);
                }
            }
            // The returned text comes from the internal and external byte totals. External storage
            // emulated on the data partition is already in the internal total, so it is not added
            // again. When external storage is not mounted, its -1 is added.
            totalStorage = String.valueOf(formatSize(getInternalTotalBytes() + (Environment.isExternalStorageEmulated() ? 0 : getExternalTotalBytes())));
        }
        return totalStorage;
    }

    /**
     * Returns -1 when external storage is not mounted or StatFs throws; otherwise returns its size
     * in bytes, computed as a long product.
     */
    public static long getExternalTotalBytes() {
        long blocks = -1;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                blocks = stat.getBlockCount() * blockSize;
            }
        } catch (Throwable e) {
            Logger.AdLog.error(TAG, e);
        }
        return blocks;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取ARP MAC地址相关
     */
    public static void loadArpMacs(final Callback callback) {
        // Unlike refreshArpMacs, this caps deviceCount at 10 to match the listed values and calls
        // the callback once the fields are set, on the worker thread. A failed command skips the
        // callback and leaves the fields as they were.
        execCommand("cat /proc/net/arp", new MapCallback() {
            @Override
            public void onResult(Map<String, String> map) {
                try {
                    if (map != null) {
                        StringBuilder sb = new StringBuilder();
                        List<String> data = new ArrayList<>();
                        for (String key : map.keySet()) {
                            data.add(map.get(key));
                        }
                        if (data.size() > 10) {
                            boolean showComma = false;
                            for (int i = 0; i < 10; i++) {
                                if (showComma) {
                                    sb.append(",");
                                } else {
                                    showComma = true;
                                }
                                sb.append(data.get(i));
                            }
                            deviceCount = 10;
                        } else {
                            boolean showComma = false;
                            for (String string : data) {
                                if (showComma) {
                                    sb.append(",");
                                } else {
                                    showComma = true;
                                }
                                sb.append(string);
                            }

                            deviceCount = map.size();
                        }
                        macList = sb.toString().replace(" ", "");
                        callback.onComplete();
                    }
                } catch (Throwable throwable) {
                    Logger.AdLog.error(TAG, throwable);
                }
            }
        }, InfoType.macs);
    }

    /**
     * Signals only that a load finished; callers read the results through the getters.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * Receives the parsed map, or null when the command or an earlier callback call threw.
     */
    public interface MapCallback {
        void onResult(Map<String, String> map);
    }

    /**
     * Same as loadMemTotal, but nobody is notified when it finishes; failures inside the command
     * are handled in execCommand.
     */
    public static void refreshMemTotal() {
        try {
            execCommand("cat /proc/meminfo", new MapCallback() {
                @Override
                public void onResult(Map<String, String> map) {
                    if (map != null) {
                        memTotal = map.get("MemTotal") + "MB";
                    }
                }
            }, InfoType.mem);
        } catch (Exception e) {
            Logger.AdLog.error(TAG, e);
        }
    }

    /**
     * 给定一个路径，path,创建一个StatFs对象并返回
     *
     * @param path 文件路径
     */
    private static StatFs createStatFs(String path) {
        // Returns null instead of throwing when StatFs cannot open the path; the size helpers
        // treat null as 0.
        StatFs stat = null;
        try {
            stat = new StatFs(path);
        } catch (Throwable e) {
            Logger.AdLog.error(TAG, e);
        }
        return stat;
    }

    /**
     * Codes: "0" for no active network or any error, "1" for Wi-Fi, and "2" for every other
     * network type.
     */
    public static String getNetworkType(Context context) {
        String netWorkType = "0";
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netWorkType = "1";
                } else {
                    netWorkType = "2";
                }
            }
        } catch (Throwable e) {
            Logger.AdLog.error(TAG, e);
        }
        return netWorkType;
    }

    /**
     * Selects which line parser execCommand applies to the command output.
     */
    public enum InfoType {
        cpu, mem, macs
    }

}
