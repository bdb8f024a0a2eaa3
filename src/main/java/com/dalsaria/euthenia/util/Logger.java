package com.dalsaria.euthenia.util;

import android.util.Log;

public class Logger {

    public static class AdLog {
        public static void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void error(String tag, Throwable throwable) {
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
