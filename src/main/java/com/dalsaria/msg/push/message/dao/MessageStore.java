/*
 * Process-wide holder for the message Dao. The holder class creates the single MessageStore on the
 * first getInstance call, and the Lazy wrapper builds the MessageDao on the first getDao call.
 */
package com.dalsaria.msg.push.message.dao;

import com.dalsaria.msg.push.data.db.message.dao.Dao;
import com.dalsaria.msg.push.log.lazy.Factory;
import com.dalsaria.msg.push.log.lazy.Lazy;

public class MessageStore {

    private Lazy<Dao> lazyDao = new Lazy<>(true, new Factory<Dao>() {

        @Override
        public Dao create() {
            return new MessageDao();
        }
    });

    private MessageStore() {
    }

    public static MessageStore getInstance() {
        return SingletonHolder.instance;
    }

    public Dao getDao() {
        return lazyDao.get();
    }

    private static class SingletonHolder {

        private static MessageStore instance = new MessageStore();
    }
}
