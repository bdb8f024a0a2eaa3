package com.dalsaria.euthenia.util;

public class TextUtil {

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
