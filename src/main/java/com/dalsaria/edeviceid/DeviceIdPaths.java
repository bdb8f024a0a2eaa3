package com.dalsaria.edeviceid;

import android.os.Environment;

/**
 * Where DeviceIdStore keeps its file copy: a folder one level under external storage, so the id
 * outlives the app's own data.
 */
public class DeviceIdPaths {
    public static final String STORE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.deviceid/";
}
