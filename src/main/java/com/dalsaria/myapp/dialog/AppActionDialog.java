/*
 * Shows a dialog for one installed package, with its icon, its label and two image buttons: one
 * launches the package and the other uninstalls it. onCreate must fill the display metrics before
 * buildLayout runs, because the label's text size divides by them. buildLayout calls loadAppLabel
 * to fill the title and icon fields, which it then reads. The uninstall click sets
 * AppUtil.pendingUninstall so that PackageReceivercc refreshes the app list on removal. If the
 * system delete screen cannot be started, it falls back to shell adb commands on a background
 * thread.
 */
package com.dalsaria.myapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.myapp.R;
import com.dalsaria.myapp.util.AppUtil;
import com.dalsaria.myapp.util.base.tools.DimenScaler;
import com.dalsaria.myapp.util.base.tools.LayoutHelper;

/**
 * 应用操作对话框
 * 用于展示程序操作信息，包括：启用（启动应用），卸载（移除应用）
 */
public class AppActionDialog extends Dialog {
    /**
     * Must be an Activity, since onCreate casts it to reach the window manager.
     */
    private Context context;
    /**
     * Null until onCreate fills it, so buildLayout must not run earlier.
     */
    private DisplayMetrics metrics;
    /**
     * Stays empty, and icon stays null, if loadAppLabel cannot find the package.
     */
    private String title = "";
    private Drawable icon = null;
    private String packageName;


    public AppActionDialog(Context context, int theme, String pkgName) {
        super(context, theme);
        this.context = context;
        this.packageName = pkgName;
    }

    /**
     * 构建一个动态构架
     *
     * @param context
     * @return
     */
    private View buildLayout(final Context context) {
        // 主窗口
        RelativeLayout dialog_main_layout = new RelativeLayout(context);
        dialog_main_layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Translucent black backdrop covering the whole window behind the dialog panel.
        dialog_main_layout.setBackgroundColor(Color.parseColor("#60000000"));

        // 对话框窗口
        RelativeLayout dialog_layout = new RelativeLayout(context);
        dialog_layout.setBackgroundResource(R.drawable.dialog_bg);
        dialog_layout.setLayoutParams(LayoutHelper.createParams(660, 240, 600, 600, true));


        // 读取应用程序标题和图标
        loadAppLabel(context, packageName);
        //应用程序图标
        ImageView logo = new ImageView(context);
        logo.setBackgroundDrawable(icon);
        logo.setLayoutParams(LayoutHelper.createParams(190, 80, 200, 200, true));
        dialog_layout.addView(logo);
        //应用程序标题
        TextView app_label = new TextView(context);
        app_label.setText(title);
        app_label.setTextColor(Color.WHITE);
        // setTextSize takes sp, so the scaled height is divided by scaledDensity; this needs
        // metrics already set by onCreate.
        app_label.setTextSize(DimenScaler.scaleHeight(38) / metrics.scaledDensity);
        app_label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        app_label.setLayoutParams(LayoutHelper.createParams(0, 300, 600, 200, true));
        dialog_layout.addView(app_label);

        // 启动按钮
        ImageButton launchButton = new ImageButton(context);
        launchButton.setBackgroundResource(R.drawable.app_qdc);
        launchButton.setLayoutParams(LayoutHelper.createParams(0, 420, 300, 170, true));
        // The launch button starts with focus, which is why its focused artwork app_qdc is set
        // above rather than app_qd.
        launchButton.requestFocus();
        dialog_layout.addView(launchButton);
        launchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.app_qdc);
                } else {
                    v.setBackgroundResource(R.drawable.app_qd);
                }
            }
        });
        launchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PackageManager pm = context.getPackageManager();
                Intent i = pm.getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage gives null when the package is not installed or has no
                // launcher activity, so the user gets a toast instead.
                if (i == null) {
                    System.out.println("APP not found!");
                    Toast.makeText(context, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式", Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(i);
                }
            }
        });

        // 卸载按钮
        ImageButton uninstallButton = new ImageButton(context);
        uninstallButton.setBackgroundResource(R.drawable.app_xz);
        uninstallButton.setLayoutParams(LayoutHelper.createParams(300, 420, 300, 170, true));
        uninstallButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.app_xzc);
                } else {
                    v.setBackgroundResource(R.drawable.app_xz);
                }
            }
        });

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system uninstall confirmation for "package:<name>". If startActivity
                // throws, for example because no activity handles ACTION_DELETE, the catch runs
                // the adb route instead.
                try {// 弹出删除提示
                    Intent uninstallIntent = new Intent();
                    uninstallIntent.setAction(Intent.ACTION_DELETE);
                    Uri uri = Uri.parse("package:" + packageName);
                    uninstallIntent.setData(uri);
                    context.startActivity(uninstallIntent);
                } catch (Exception e) {
                    // The shell commands wait for each other, so they run off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uninstallApp(packageName);
                        }
                    }).start();
                }
                // Set on both paths, and the dialog closes at once without waiting for the
                // uninstall. The next package-removed broadcast then refreshes the list.
                AppUtil.pendingUninstall = true;
                AppActionDialog.this.dismiss();
            }
        });

        dialog_layout.addView(uninstallButton);
        dialog_main_layout.addView(dialog_layout);
        return dialog_main_layout;
    }

    /**
     * 删除应用
     *
     * @param packageName
     */
    public static String uninstallApp(String packageName) {
        // Enables adb through a system property, connects adb to the local device, then runs adb
        // uninstall, waiting for each process before starting the next. Any failure is only
        // printed, and the package name is returned whatever the outcome.
        try {
            //开启adb端口5555
            Runtime r = Runtime.getRuntime();
            r.exec("setprop persist.service.adb.enable 1").waitFor();
            //connect
            r.exec("adb connect 127.0.0.1").waitFor();
            //执行命令
            String cmd = "adb -s 127.0.0.1:5555 uninstall " + packageName;
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    // 获取应用程序标题
    public String loadAppLabel(Context ctx, String pkg) {
        PackageManager pm = ctx.getPackageManager();
        // Stays null if the package is not found. In that case title and icon keep their earlier
        // values and the exception is only printed.
        String label = null;
        try {
            label = pm.getApplicationLabel(
                    pm.getApplicationInfo(pkg,
                            PackageManager.GET_META_DATA)).toString();

            this.title = pm.getApplicationLabel(
                    pm.getApplicationInfo(pkg,
                            PackageManager.GET_META_DATA)).toString();
            icon = pm.getApplicationIcon(pm.getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled here, before buildLayout, because the label's text size depends on scaledDensity.
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 按钮布局构建.
        setContentView(buildLayout(context));
    }


}
