/*
 * Persists string values in two places: a private SharedPreferences file named "DEVICE_ID" and a
 * per-key properties file under DeviceIdPaths.STORE_DIR. getValue reconciles the two on each read.
 * A single lazily created instance serves the process and keeps the first caller's Context. Any
 * file error, or a rejected device-id write, is stored in lastException. From then on both file
 * reads and file writes are skipped for the life of the instance, and only the preferences stay in
 * use.
 */
package com.dalsaria.edeviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class DeviceIdStore {
    private SharedPreferences preferences;
    public Context context;
    private static DeviceIdStore instance;

    private DeviceIdStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("DEVICE_ID", Context.MODE_PRIVATE);
    }

    /**
     * Unsynchronized lazy creation. Contexts passed after the first call are ignored.
     */
    public static DeviceIdStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdStore(context);
        }
        return instance;
    }

    /**
     * Set on the first failure and never cleared.
     */
    private Exception lastException;

    /**
     * 尝试获取保存在文件的id
     */
    private String readFromFile(String key) {
        if (lastException != null)
            return "";

        try {
            Properties props = new Properties();
            if (!new File(getFilePath(key)).exists()) {
                return "";
            }
            FileInputStream in = new FileInputStream(getFilePath(key));
            try {
                props.load(in);
            } finally {
                in.close();
            }
            // Yields null when the file exists but lacks the key. getValue treats that null as
            // empty.
            return props.getProperty(key);

        } catch (Exception e) {
            lastException = e;
            DeviceLog.log(e.getMessage());
        }

        return "";
    }

    /**
     * e.g. key "KEY_DEVICE_ID" maps to STORE_DIR + "KEY_DEVICE_ID.property".
     */
    private String getFilePath(String key) {
        return DeviceIdPaths.STORE_DIR + key + ".property";
    }

    private void saveToPreferences(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * A non-empty file value wins over the preferences and is copied into them. A preference value
     * with no file copy is written out to the file. Example: prefs "abc123" and file "" writes
     * "abc123" to the file and returns it. When both are empty, "" is returned.
     */
    public String getValue(String key) {
        String prefsValue = preferences.getString(key, "");
        String fileValue = this.readFromFile(key);

        if (TextUtils.isEmpty(prefsValue)) {
            saveToPreferences(key, fileValue);
            return fileValue;
        } else {
            if (TextUtils.isEmpty(fileValue)) {
                writeToFile(key, prefsValue);
                return prefsValue;
            } else if (!TextUtils.equals(prefsValue, fileValue)) {
                saveToPreferences(key, fileValue);
                return fileValue;
            }

        }
        return prefsValue;
    }

    public void setValue(String key, String value) {
        // Null device IDs, and those of five characters or fewer, are refused. Refusal blocks
        // later file access instead of saving.
        if ("KEY_DEVICE_ID".equals(key) && (value == null || value.length() <= 5)) {
            lastException = new IllegalArgumentException("KEY_DEVICE_ID illegal, deviceId is " + value);
            return;
        }
        saveToPreferences(key, value);
        writeToFile(key, value);
    }


    public void writeToFile(String key, String value) {
        if (lastException != null)
            return;

        try {
            Properties prop = new Properties();
            prop.setProperty(key, value);

            File file = new File(getFilePath(key));
            // The directory is created with a single mkdir, one level only. The FileOutputStream
            // then creates or truncates the file.
            if (!file.getParentFile().exists()) {
                //如果目标文件所在的目录不存在，则创建父目录
                file.getParentFile().mkdir();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                prop.store(out, "");
            } finally {
                out.close();
            }
        } catch (Exception e) {
            lastException = e;
            DeviceLog.log(e.getMessage());
        }

    }

}
