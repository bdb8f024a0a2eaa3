/*
 * Produces a device identifier and keeps it in DeviceIdStore. getDeviceId reuses a stored value
 * unless it is empty or five characters or shorter. Otherwise it joins brand, model, build serial,
 * CPU serial and one MAC address, hashes the joined text with Md5Hasher and saves the result. The
 * MAC is taken in a fixed fallback order: eth0, wlan0, the WifiManager connection info, then the
 * first line of the efuse sysfs file. The static MAC fields hold the first non-empty value each
 * source yields for the rest of the process. efuseMac is only read here, so the efuse file is read
 * again on every call.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;

public class DeviceIdFactory {
    public static final String TAG = DeviceIdFactory.class.getSimpleName();

    private static String ethMac = "";
    private static String wlanMac = "";
    private static String wifiMac = "";
    private static String efuseMac = "";

    /**
     * 从 /proc/cpuinfo 读取CPU序列号
     */
    public static String getCpuSerial() {
        // Returned unchanged when no line mentions "Serial" or the command fails.
        String serial = "0000000000000000";
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Reads at most 99 lines and stops at the first containing "Serial", keeping the text
            // after its first colon, trimmed, e.g. "Serial\t: 00ab" becomes "00ab".
            for (int i = 1; i < 100; i++) {
                String line = input.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("Serial")) {
                    serial = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Also closes the process's streams.
            if (p != null) {
                p.destroy();
            }
        }
        return serial;
    }


    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = DeviceIdStore.getInstance(context).getValue("KEY_DEVICE_ID");
        // Stored values of five characters or fewer count as missing, the same limit setValue
        // enforces.
        if (TextUtils.isEmpty(deviceId) || deviceId.length() <= 5) {
            deviceId = "";
            try {
                String cpuid = getCpuSerial();
                String mac = getFallbackMac(context);
                String model = getModel();
                String brand = getBrand();
                String serial = getSerial();
                // Empty parts simply drop out of the concatenation, so the hash still forms when,
                // for example, no MAC is found.
                deviceId = Md5Hasher.getInstance().md5(brand + model + serial + cpuid + mac);

            } catch (Exception e) {
                // On failure deviceId stays empty. If md5 fails it returns null instead. Either
                // value is then rejected by setValue.
                DeviceLog.log(e.getMessage());
            }
            // A rejected value is not saved and sets the store's lastException, which disables its
            // file reads and writes from then on. The next call regenerates the value.
            DeviceIdStore.getInstance(context).setValue("KEY_DEVICE_ID", deviceId);
        }
        return deviceId;
    }



    /**
     * Returns the first line, or "" when the file is missing, empty or unreadable.
     */
    public static String readFirstLine(String filename) {
        BufferedReader br = null;
        try {
            if (new File(filename).exists()) {
                br = new BufferedReader(new FileReader(filename));
                String text = br.readLine();
                return text != null ? text : "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Formats each byte as two lowercase hex digits joined by colons, negative bytes as their
     * unsigned value, e.g. {0x0a, (byte) 0xff} gives "0a:ff". A null or empty array gives "".
     */
    private static String bytesToMac(byte[] mac) {
        try {
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02x:", b));
                }
                // Drops the colon left after the last byte.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            DeviceLog.logWithTag(TAG,e.getMessage());
        }
        return "";
    }
    /**
     * An empty result is not cached, so a missing eth0 is looked up again on each call.
     */
    public static String getEthMac() {
        if (!TextUtils.isEmpty(ethMac)) {
            return ethMac;
        }
        try {
            NetworkInterface ni = NetworkInterface.getByName("eth0");
            if (ni != null) {
                ethMac = bytesToMac(ni.getHardwareAddress());
            }
        } catch (Throwable e) {
            DeviceLog.logWithTag(TAG,e.getMessage());
        }
        return ethMac;
    }



    public static String getFallbackMac(Context context) {
        String fallbackMac = getEthMac();
        if (TextUtils.isEmpty(fallbackMac)) {
            fallbackMac = getWlanMac();
            if (TextUtils.isEmpty(fallbackMac)) {
                fallbackMac = getWifiMac(context);
                if (TextUtils.isEmpty(fallbackMac)) {
                    fallbackMac = getEfuseMac();
                    if (TextUtils.isEmpty(fallbackMac)) {
                        fallbackMac = "";
                    }
                }
            }
        }
        return fallbackMac;
    }

    public static String getWlanMac() {
        if (!TextUtils.isEmpty(wlanMac)) {
            return wlanMac;
        }
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            if (ni != null) {
                wlanMac = bytesToMac(ni.getHardwareAddress());
            }
        } catch (Throwable e) {
            DeviceLog.logWithTag(TAG,e.getMessage());
        }
        return wlanMac;
    }

    public static String getWifiMac(Context context) {
        if (!TextUtils.isEmpty(wifiMac)) {
            return wifiMac;
        }
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
            wifiMac = wifiInfo.getMacAddress();
        }
        // The fixed address 02:00:00:00:00:00 is kept in the cache but reported as empty, so
        // getFallbackMac moves on to the efuse file.
        if (wifiMac.equals("02:00:00:00:00:00")) {
            return "";
        } else {
            return wifiMac;
        }
    }


    public static String getEfuseMac() {
        if (!TextUtils.isEmpty(efuseMac)) {
            return efuseMac;
        }
        return readFirstLine("/sys/class/efuse/mac");
    }


    /**
     * Removes all whitespace, e.g. "A B 1" becomes "AB1". getBrand and getSerial do the same.
     */
    public static String getModel() {
        return Build.MODEL.replaceAll("\\s+", "");
    }

    public static String getBrand() {
        return Build.BRAND.replaceAll("\\s+", "");
    }

    public static String getSerial() {
        return Build.SERIAL.replaceAll("\\s+", "");
    }
}
