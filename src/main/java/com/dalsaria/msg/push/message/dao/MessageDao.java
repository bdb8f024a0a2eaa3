/*
 * Maps MessageBean objects to and from rows of the messages table for the generic AbstractDao. The
 * base class passes plain Objects to toValues, toIdValues and fromCursor. Each of these casts or
 * delegates to a typed helper, so only MessageBean instances may be passed in. Rows are read
 * through MessageMapper, while ContentValues for writes are built here, so column handling is
 * split across the two classes.
 */
package com.dalsaria.msg.push.message.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalsaria.msg.push.data.db.message.dao.AbstractDao;
import com.dalsaria.msg.push.data.db.message.dao.Dao;
import com.dalsaria.msg.push.data.db.message.mapper.MessageMapper;
import com.dalsaria.msg.push.message.model.MessageBean;

public class MessageDao extends AbstractDao implements Dao {

    @NonNull
    @Override
    protected String getTableName() {
        return MessageBean.TABLE_NAME;
    }

    /**
     * Holds only the id column, which is the table's primary key. Despite the annotation, it
     * returns a non-null map in every case.
     */
    @Nullable
    protected ContentValues buildIdValues(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put(MessageBean.MID, bean.getId());
        return values;
    }

    @NonNull
    protected ContentValues buildValues(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put(MessageBean.MID, bean.getId());
        values.put(MessageBean.TYPE, bean.getType());
        values.put(MessageBean.POP_TYPE, bean.getPopType());
        values.put(MessageBean.PACKAGE_NAME, bean.getPackName());
        values.put(MessageBean.DOWNLOAD_URL, bean.getDownloadUrl());
        values.put(MessageBean.RECOM_TEXT, bean.getText());
        values.put(MessageBean.JUMP_URL, bean.getJumpUrl());
        values.put(MessageBean.APP_INFO, bean.getAppInfo());
        // A null or empty app name is stored as "000" instead of being left blank.
        values.put(MessageBean.APP_NAME, bean.getAppNameOrDefault("000"));
        return values;
    }

    protected MessageBean toBean(Cursor cursor) {
        return MessageMapper.toBean(cursor);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return toBean(cursor);
    }

    @NonNull
    @Override
    protected ContentValues toValues(Object o) {
        // An argument that is not a MessageBean throws ClassCastException at this cast.
        return buildValues((MessageBean) o);
    }

    @Nullable
    @Override
    protected ContentValues toIdValues(Object o) {
        return buildIdValues((MessageBean) o);
    }
}
