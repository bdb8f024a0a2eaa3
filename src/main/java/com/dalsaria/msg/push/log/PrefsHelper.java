package com.dalsaria.msg.push.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static final String NAME = "msg_push";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
