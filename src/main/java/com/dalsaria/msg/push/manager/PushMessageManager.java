package com.dalsaria.msg.push.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalsaria.msg.push.log.DebugLog;
import com.dalsaria.msg.push.log.PrefsHelper;
import com.dalsaria.msg.push.message.model.MessageBean;
import com.dalsaria.msg.push.message.model.MessageExtra;
import com.dalsaria.msg.push.stats.MessageReporter;
import com.dalsaria.msg.push.ui.DBMessageActivity;

import java.util.List;
import java.util.ArrayList;

/**
 * Handles pushed messages and keeps the packages messages brought for install, so their installs
 * can be reported.
 */
public class PushMessageManager {
    private static PushMessageManager instance;
    private final List<MessageExtra> installList = new ArrayList<>();

    public static synchronized PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    /**
     * The messages (name = message id) whose package (value) was sent for install.
     */
    public List<MessageExtra> getInstallList() {
        return installList;
    }

    public void onMessage(Context context, String json, String source) {
        MessageBean bean = MessageBean.fromJson(json);
        if (bean == null) {
            DebugLog.log("ignored message from " + source + ": " + json);
            return;
        }
        MessageReporter.getInstance().reportReceiveSuccess(context, source, String.valueOf(bean.getId()), context.getPackageName());
        if (!TextUtils.isEmpty(bean.getJumpUrl())) {
            PrefsHelper.getEditor(context).putString("agreement_jump_bean", bean.toJson()).commit();
        }
        if (bean.isQuiet() || bean.isNoAlert()) {
            return;
        }
        Intent intent = new Intent(context, DBMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }
}
