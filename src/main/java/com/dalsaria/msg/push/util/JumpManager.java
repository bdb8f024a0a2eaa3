package com.dalsaria.msg.push.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalsaria.downloader.core.DownloadManager;
import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.msg.push.log.Logger;
import com.dalsaria.msg.push.manager.PushMessageManager;
import com.dalsaria.msg.push.message.model.MessageBean;
import com.dalsaria.msg.push.message.model.MessageExtra;

/**
 * Acts on a message: downloads and installs its app, or opens what it points to.
 */
public class JumpManager {
    private static final String TAG = JumpManager.class.getSimpleName();
    private static JumpManager instance;

    public static synchronized JumpManager getInstance() {
        if (instance == null) {
            instance = new JumpManager();
        }
        return instance;
    }

    /**
     * Keeps (message id, package) so the install can be reported (a download naming no package
     * cannot be matched to an install and is not kept), then downloads the package; the
     * downloader starts its install.
     */
    public void install(Context context, long msgId, DownloadEntry entry, boolean silent) {
        if (!TextUtils.isEmpty(entry.packName)) {
            MessageExtra extra = new MessageExtra();
            extra.setName(String.valueOf(msgId));
            extra.setValue(entry.packName);
            PushMessageManager.getInstance().getInstallList().add(extra);
        }
        entry.isVisiable = !silent;
        DownloadManager.getInstance(context).add(entry);
    }

    /**
     * Opens the bean's jump url when it has one, else the launch intent of the first of its
     * packages that has one.
     */
    public void jumpTo(Context context, MessageBean bean) {
        Intent intent = null;
        try {
            if (!TextUtils.isEmpty(bean.getJumpUrl())) {
                intent = Intent.parseUri(bean.getJumpUrl(), Intent.URI_INTENT_SCHEME);
            } else if (!TextUtils.isEmpty(bean.getPackName())) {
                for (String packName : bean.getPackName().split(",")) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(packName);
                    if (intent != null) {
                        break;
                    }
                }
            }
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
