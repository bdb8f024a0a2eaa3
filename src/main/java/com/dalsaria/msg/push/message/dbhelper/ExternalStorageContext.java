/*
 * Context wrapper that picks where SQLite database files live and opens them at that path.
 * getDatabasePath only does its own lookup when storage read permission is granted and external
 * storage is mounted. In that case it creates an empty file, named after the database, inside the
 * parent folder of the default database path. On any failure it falls back to the default path,
 * and both openOrCreateDatabase overloads go through this method.
 */
package com.dalsaria.msg.push.message.dbhelper;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.dalsaria.msg.push.log.Logger;

import java.io.File;
import java.io.IOException;

public class ExternalStorageContext extends ContextWrapper {

    private static final String TAG = ExternalStorageContext.class.getSimpleName();

    private Context context;

    public ExternalStorageContext(Context base) {
        super(base);
        this.context = base;
    }

    /**
     * Creates the directory and the empty file when they are absent. It returns null if the folder
     * cannot be made or if file creation fails or throws, so callers must handle null.
     */
    @Nullable
    private File createFile(String dir, String name) {
        File result = null;
        File file = new File(dir);
        if (file.exists() || file.mkdirs()) {
            boolean exists = false;
            file = new File(file, name);
            if (!file.exists()) {
                try {
                    // createNewFile returns false if the file already exists by then, and in that
                    // case the result stays null.
                    exists = file.createNewFile();
                } catch (IOException e) {
                    Logger.logException(TAG, e);
                }
            } else exists = true;
            if (exists) {
                result = file;
            }
        }
        return result;
    }

    // Keeps the database in the app's own database folder, which other apps cannot read or alter.
    @Override
    public File getDatabasePath(String name) {
        File dbPath = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    // The resulting path has the same folder and name as the default one. This
                    // branch only makes sure the folder and an empty file exist beforehand.
                    dbPath = createFile(super.getDatabasePath(name).getParent(), name);
                } catch (Throwable e) {
                    Logger.logException(TAG, e);
                }
            } else {
                Logger.logError(TAG, "Have no SDCard!");
            }
            Logger.logInfo(TAG, "Database file location: " + dbPath);
        }
        // Covers missing permission, unmounted storage and every failure above.
        if (dbPath == null) {
            dbPath = super.getDatabasePath(name);
        }
        return dbPath;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Both overloads ignore the mode argument and open the file directly with the given
        // factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
