/*
 * Creates and upgrades the SQLite file holding the messages table at schema version 4. Any version
 * change drops the table and recreates it, so stored messages are lost on upgrade. Errors during
 * creation are swallowed, which leaves the database without the table.
 */
package com.dalsaria.msg.push.message.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsaria.msg.push.message.model.MessageBean;

public class MessageDbHelper extends SQLiteOpenHelper {

    public MessageDbHelper(Context context) {
        // Changing the version number here triggers onUpgrade, which discards all rows.
        super(context, ".D2C593128F43E2D009A968D7C663FCC8", null, 4);
    }

    private String buildCreateTableSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName;
    }

    private void createMessagesTable(SQLiteDatabase db) {
        String tableName = MessageBean.TABLE_NAME;
        // The download and jump URL columns are NOT NULL, so the database rejects a row where
        // either is null. The id is the primary key, so a second row with the same id is also
        // refused by a plain insert.
        String sqlString = "\n(\n" +
                MessageBean.MID + " long PRIMARY KEY NOT NULL, \n" +
                MessageBean.TYPE + " int, \n" +
                MessageBean.POP_TYPE + " text, \n" +
                MessageBean.PACKAGE_NAME + " text, \n" +
                MessageBean.RECOM_TEXT + " text, \n" +
                MessageBean.DOWNLOAD_URL + " text NOT NULL, \n" +
                MessageBean.JUMP_URL + " text NOT NULL, \n" +
                MessageBean.APP_INFO + " text, \n" +
                MessageBean.APP_NAME + " text \n" +
                ")";
        execSql(db, buildCreateTableSql(tableName) + sqlString);
    }

    private void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createMessagesTable(db);
        } catch (Throwable e) {
            // table creation failures are ignored
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MessageBean.TABLE_NAME);
        onCreate(db);
    }
}
