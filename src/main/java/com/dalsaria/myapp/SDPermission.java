/*
 * Tests whether external storage can be written to by making sure DCIM exists there, then creating
 * and deleting a probe file inside it.
 */
package com.dalsaria.myapp;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SDPermission {

    public static boolean checkFsWritable() {
        String sdCardPath = Environment.getExternalStorageDirectory().toString();
        String directoryName = sdCardPath + "/" + "DCIM";       /*创建到DCIM目录下*/
        File directory = new File(directoryName);
        // Returns false when DCIM is neither an existing directory nor one that can be created.
        if (!(directory.isDirectory() || directory.mkdirs())) {
            return false;
        }
        // 创建一个临时文件，查看有无向SD卡中写文件的权限
        String tempFileName = directoryName + "/" + ".probe";

        File tempFile = new File(tempFileName);


        try {
            if (tempFile.exists()) {
                // A leftover probe is deleted first, because createNewFile returns false when the
                // file already exists.
                tempFile.delete();
            }
            if (tempFile.createNewFile()) {
                tempFile.delete();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // An IOException counts as not writable; a SecurityException is not caught here and
            // passes to the caller.
            return false;
        }

    }


}
