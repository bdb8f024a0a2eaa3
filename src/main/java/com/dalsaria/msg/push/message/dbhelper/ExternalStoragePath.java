package com.dalsaria.msg.push.message.dbhelper;

import android.os.Environment;

import java.io.File;

/**
 * The folder on external storage where the push SDK keeps its files.
 */
public class ExternalStoragePath {

    public static File get() {
        return new File(Environment.getExternalStorageDirectory(), ".msg_push");
    }
}
