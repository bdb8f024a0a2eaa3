/*
 * Reacts to package install and removal broadcasts and logs every broadcast to the stats reporter
 * first. An install runs a stored agreement jump if that jump's package list names the new
 * package. It then finds the first install-list entry whose value equals that package, reports
 * install success and action code "1-8", and drops that entry. A removal that is not part of an
 * update reports uninstall success for the matching entry in the same way.
 */
package com.dalsaria.msg.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalsaria.msg.push.message.model.MessageBean;
import com.dalsaria.msg.push.message.model.MessageExtra;
import com.dalsaria.msg.push.log.Logger;
import com.dalsaria.msg.push.log.PrefsHelper;
import com.dalsaria.msg.push.manager.PushMessageManager;
import com.dalsaria.msg.push.stats.MessageReporter;
import com.dalsaria.msg.push.tracker.StatsReporter;
import com.dalsaria.msg.push.util.JumpManager;

import java.util.List;

public class DBAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reported for every broadcast this receiver gets, before the action is checked.
        StatsReporter.getInstance().report("收到系统安装,更新或卸载广播");


        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            // The package name is the scheme-specific part of the data URI, e.g.
            // package:com.example.app gives com.example.app.
            final String packageName = intent.getData().getSchemeSpecificPart();
            //处理约定跳转
            handleAgreementJump(context, packageName);

            List<MessageExtra> extraList = PushMessageManager.getInstance().getInstallList();
            for (MessageExtra extra : extraList) {
                Logger.logDebug("test", this.getClass().getName() + "----------------install_success: " + extra.getValue());
                if(extra.getValue().equals(packageName)){
                    // The entry's name goes into both reports; its value is the package name it
                    // was matched on.
                    MessageReporter.getInstance().reportInstallSuccess(context, packageName, extra.getName(), context.getPackageName());

                    MessageReporter.getInstance().postMessageInfo(context,extra.getName(),"1-8");

                    Logger.logDebug("test", this.getClass().getName() + "----------------install_success: " + extra.getValue() + "确实含有 " + context.getPackageName());
                    // The entry is removed from the returned list during iteration, and break
                    // follows straight after, so the iterator never advances over the changed list
                    // and only the first match is handled.
                    extraList.remove(extra);
                    try {
                        Thread.sleep(300);
                    } catch (Exception me) {
                    }
                    break;
                }
            }

        }
        // Same lookup as the install branch, but it reports an uninstall and no action code. The
        // removal that comes before an update's install broadcast is not an uninstall.
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.logDebug("test", this.getClass().getName() + "-----aaaaa-----------uninstall_success: " + packageName);
            List<MessageExtra> extraList = PushMessageManager.getInstance().getInstallList();
            for (MessageExtra extra : extraList) {
                if(extra.getValue().equals(packageName)){
                    MessageReporter.getInstance().reportUninstallSuccess(context, packageName, extra.getName(), context.getPackageName());

                    Log.d("test",this.getClass().getName() + "----------------uninstall_success: " + extra.getValue() + "确实含有 " + context.getPackageName());
                    extraList.remove(extra);
                    try {
                        Thread.sleep(300);
                    } catch (Exception me) {
                    }
                    break;
                }
            }

        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
            String packageName = intent.getData().getSchemeSpecificPart();
        }

    }

    /**
     * The pending jump is kept as JSON under agreement_jump_bean, and its pack name holds a
     * comma-separated list. For example, with "a.one,b.two" stored and b.two installed, the second
     * element matches, the jump runs, and the key is deleted so a later install will not find it
     * again.
     */
    private void handleAgreementJump(Context context, String packageName) {
        if (packageName != null) {
            String jsonStr = PrefsHelper.getPreferences(context).getString("agreement_jump_bean", "");
            MessageBean bean = null;
            if (!TextUtils.isEmpty(jsonStr)) {
                bean = MessageBean.fromJson(jsonStr);
            }
            if (bean != null && !TextUtils.isEmpty(bean.getPackName())) {
                String[] packNameArr = bean.getPackName().split(",");
                for (String currentPackName : packNameArr) {
                    if (packageName.equals(currentPackName)) {//捕获安装完成广播后与该包名一致.即跳转
                        JumpManager.getInstance().jumpTo(context, bean);
                        //跳转完成,移除约定数据
                        PrefsHelper.getEditor(context).remove("agreement_jump_bean").commit();
                    }
                }
            }
        }
    }
}
