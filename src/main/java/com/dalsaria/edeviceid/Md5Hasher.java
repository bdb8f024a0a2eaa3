/*
 * Turns a string's UTF-8 bytes into their MD5 digest as 32 lowercase hex digits. One instance is
 * created lazily through the nested holder class. Any failure, including a null argument, is
 * logged through DeviceLog and makes md5 return null.
 */
package com.dalsaria.edeviceid;

import java.security.MessageDigest;

public final class Md5Hasher {
    private static final String TAG = Md5Hasher.class.getSimpleName();

    private static class SingletonHolder {
        private static Md5Hasher md5Hasher = new Md5Hasher();
    }

    public static Md5Hasher getInstance() {
        return SingletonHolder.md5Hasher;
    }

    private Md5Hasher() {

    }

    /***
     * MD5加码 生成32位md5码
     */
    public String md5(String string) {
        String value = null;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(string.getBytes("UTF-8"));
            byte[] md = mdInst.digest();
            StringBuilder buffer = new StringBuilder("");
            for (int i = 0; i < md.length; i++) {
                // Shifts each signed byte into 0..255 and pads it to two digits, e.g. -1 becomes
                // 255 and "ff", and 5 becomes "05".
                int v = md[i];
                if (v < 0)
                    v += 256;
                if (v < 16)
                    buffer.append('0');
                buffer.append(Integer.toHexString(v));
            }
            value = buffer.toString();
        } catch (Throwable e) {
            DeviceLog.logWithTag(TAG,e.getMessage());
        }
        return value;
    }
}
