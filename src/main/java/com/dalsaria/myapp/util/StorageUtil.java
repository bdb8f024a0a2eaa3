/*
 * Tests whether the DCIM folder on external storage can be written to. It creates the folder if
 * needed, then creates and deletes a hidden probe file.
 */
package com.dalsaria.myapp.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡工具类
 */
public class StorageUtil {
    public static boolean isDcimWritable() {
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File dir = new File(baseDir + "/DCIM");
        if (dir.isDirectory() || dir.mkdirs()) {
            File probe = new File(dir, ".probe");
            try {
                // A leftover probe is removed first, because createNewFile returns false when the
                // file already exists.
                if (probe.exists()) {
                    probe.delete();
                }
                if (probe.createNewFile()) {
                    probe.delete();
                    return true;
                }
            } catch (IOException e) {
            }
        }
        // Reached when the folder cannot be made, the probe cannot be created, or an IOException
        // is thrown.
        return false;
    }
}
