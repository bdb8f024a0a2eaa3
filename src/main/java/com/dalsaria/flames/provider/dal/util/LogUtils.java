package com.dalsaria.flames.provider.dal.util;

import android.util.Log;

public class LogUtils {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void e(String tag, Throwable throwable) {
    Log.e(tag, String.valueOf(throwable), throwable);
  }
}
