/*
 * Lists the installed user apps as tiles and launches the app behind a tile on click. The tiles
 * come in two switchable views: a ViewPager of 12-tile pages with dot indicators, and a scrolling
 * grid of 6-tile rows. onCreate records the screen metrics and the static activity reference, then
 * either opens a splash ad whose end callbacks call initLayout or calls initLayout directly;
 * initLayout finds the views, sets gridParams and calls refreshAppList, which rebuilds the top
 * bar, pages, dots and grid from AppUtil.listUserApps. Most state is static and shared: the tile
 * builders read gridParams, displayMetrics, the screen size and keyReporter, and advance the
 * static appIndex counter, so refreshAppList can only run after onCreate and initLayout have set
 * them. A background thread can download an update APK and install it if its signatures match this
 * app, and the back key shows an exit ad before moving to another activity.
 */
package com.dalsaria.myapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apk.channel.reader.ChannelHelper;
import com.apk.channel.reader.ChannelInfo;
import com.dalsaria.blankdoor.BlankDoor;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.manager.OnAdDisplayListenerAdapter;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.flames.AdInitBuilder;
import com.dalsaria.flames.provider.logic.message.contract.callback.MessageDataCallback;
import com.dalsaria.flames.provider.business.interactor.message.event.MessageReadChangeListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.flames.ui.message.MainMessageView;
import com.dalsaria.myapp.adapter.ViewListPagerAdapter;
import com.dalsaria.myapp.dialog.AppActionDialog;
import com.dalsaria.myapp.dialog.SwitchViewDialog;
import com.dalsaria.myapp.util.AppUtil;
import com.dalsaria.myapp.util.ChannelUtil;
import com.dalsaria.myapp.util.base.tools.ApkCacheConfig;
import com.dalsaria.myapp.util.base.tools.DimenScaler;
import com.dalsaria.myapp.util.base.tools.LayoutHelper;
import com.dalsaria.update.Update;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

    /**
     * Metrics of the default display, filled in onCreate. Its scaledDensity turns the pixel sizes
     * from DimenScaler into the sp values that TextView.setTextSize expects.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Installed user apps from AppUtil.listUserApps. Each map is read by the keys "icon" (cast to
     * Drawable), "title" and "pkg", and each tile's id and tag are indexes into this list.
     */
    public static ArrayList<HashMap<String, Object>> appList;
    /**
     * Running index into the app list while tiles are built. buildAppPage advances it without
     * resetting it, so consecutive calls fill consecutive pages; refreshAppList and buildAppGrid
     * reset it to 0.
     */
    public static int appIndex = 0;
    /**
     * Set in onCreate. The static builders and listeners use it to reach the package manager,
     * start activities and show dialogs, so none of them may run before onCreate.
     */
    public static Activity activity;
    static RelativeLayout topLayout;
    private static RelativeLayout appsContainer;
    public static RelativeLayout appsLayout;
    /**
     * Pager area set in initLayout. A tile's side is a sixth of its width minus 10, and a row is
     * half its height.
     */
    public static ViewGroup.LayoutParams gridParams;
    public static RelativeLayout rootLayout;

    private Update updater;
    /**
     * Set by the first initLayout call, so the layout is built only once however many splash ad
     * callbacks fire.
     */
    private boolean layoutBuilt;

    private static int screenWidth;
    private static int screenHeight;
    private static int screenDensity;

    /**
     * Non-null while a download runs; downloadUpdate starts no second thread until the running one
     * sets it back to null.
     */
    private static Thread updateThread;

    /**
     * Created in onCreate; it receives the key code of every key-down or repeat event on a tile's
     * title.
     */
    private static BlankDoor keyReporter;
    /**
     * Number of pager pages, ceil(apps / 12). IndicatorPageListener loops over it to reset the
     * dots.
     */
    public static double pageCount;

    public static ViewPager appPager;
    public static RelativeLayout indicatorLayout;
    /**
     * Holds the last dot created. The dots are found later by their "im"+index tags, not through
     * this field.
     */
    private static ImageView indicatorDot;

    /**
     * One page per 12 apps, handed to the pager adapter in refreshAppList.
     */
    public static List<View> pageViews;

    public static ScrollView appsScroll;

    private static MainMessageView messageBar;

    public static ViewListPagerAdapter pageAdapter;

    /** Screen width over design width, for views sized in design pixels. */
    public double scale = 1;

    /** PackageReceiver sends 1001 or 0 here when installed apps change: the list is rebuilt. */
    public static Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the activity has finished, so the rebuild only runs for a
            // live activity.
            if (activity != null && !activity.isFinishing()) {
                refreshAppList(activity);
            }
        }
    };

    /**
     * Casts the static reference, so it returns null before onCreate first runs.
     */
    public static MainActivity getInstance() {
        return (MainActivity) activity;
    }

    /**
     * Builds one pager page of two rows with up to six tiles each, taking apps from list starting
     * at appIndex and leaving appIndex just past the last one placed. When called in sequence from
     * 0, page n holds entries 12n to 12n+11. With 14 apps, the second call places 2 tiles in its
     * first row and leaves its second row empty.
     */
    public static View buildAppPage(final Context ctx, final ArrayList<HashMap<String, Object>> list) {

        LinearLayout pageView = new LinearLayout(ctx);
        // Without gridParams, which initLayout sets, no tile size can be derived. An empty page is
        // returned and appIndex does not move.
        if (gridParams == null)
            return pageView;
        pageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, gridParams.height));
        pageView.setOrientation(LinearLayout.VERTICAL);
        for (int y = 0; y < 2; y++) {
            LinearLayout hLayout = new LinearLayout(ctx);
            hLayout.setPadding(30, 0, 30, 0);
            hLayout.setGravity(Gravity.CENTER_VERTICAL);
            hLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, gridParams.height / 2));
            // A slot only gets a tile while apps remain, so the last row of the last page may be
            // short.
            for (int x = 0; x < 6; x++) {
                if (appIndex < list.size()) {
                    final LinearLayout appView = new LinearLayout(ctx);
                    appView.setOrientation(LinearLayout.VERTICAL);
                    appView.setGravity(Gravity.CENTER);
                    appView.setBackgroundResource(R.drawable.app_bg2);
                    appView.setScaleX(1.05f);
                    appView.setScaleY(1.05f);
                    // The tag holds the list index for the tile's own click listener; the title's
                    // id holds the same index for the title's listeners.
                    appView.setTag(appIndex);
                    // Square tiles: for a grid width of 1920 pixels, a tile is 1920/6 - 10 = 310
                    // wide, its icon 310/2 - 20 = 135 and its title 310 - 60 = 250.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            gridParams.width / 6 - 10,
                            gridParams.width / 6 - 10);
                    appView.setLayoutParams(params);
                    final ImageView iv = new ImageView(ctx);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(
                            params.width / 2 - 20, params.width / 2 - 20));
                    iv.setBackgroundDrawable((Drawable) list.get(
                            appIndex).get("icon"));
                    final TextView tv = new TextView(ctx);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(
                            params.width - 60, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv.setPadding(0, 10, 0, 0);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(list.get(appIndex).get("title").toString());
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    // scaleSize gives a pixel size, and dividing by scaledDensity turns it into
                    // sp, the unit setTextSize takes.
                    tv.setTextSize(DimenScaler.scaleSize(35) / displayMetrics.scaledDensity);
                    tv.setSingleLine();
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setFocusable(true);
                    // The id equals the list index; the click and key listeners below read it back
                    // with getId.
                    tv.setId(appIndex);
                    // A 1x1 transparent view placed after the title in each tile.
                    TextView tv2 = new TextView(ctx);
                    tv2.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                    tv2.setBackgroundColor(Color.parseColor("#00000000"));

                    // Focus lands on the title, so the tile's background follows the title's
                    // focus. While focused, the tile shows the focused drawable and the title
                    // scrolls as a marquee; otherwise it shows the normal drawable and an end
                    // ellipsis.
                    tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                appView.setBackgroundResource(R.drawable.app_icc);
                                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                tv.setMarqueeRepeatLimit(50);
                            } else {
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                appView.setBackgroundResource(R.drawable.app_bg2);
                            }
                        }

                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launchable activity or is no longer installed; a toast is shown in
                            // place of starting it.
                            Intent it = activity.getPackageManager().getLaunchIntentForPackage(list
                                    .get(view.getId()).get("pkg").toString());
                            if (it == null) {
                                Toast.makeText(activity, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式",
                                        Toast.LENGTH_SHORT).show();
                            } else
                                activity.startActivity(it);
                        }

                    });
                    appView.addView(iv);
                    appView.addView(tv);
                    appView.addView(tv2);
                    // The first app in the list takes the initial focus through its title.
                    if (appIndex == 0)
                        tv.requestFocus();
                    tv.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            // Only the key-up of a press is skipped, so keyReporter sees each down
                            // and repeat event.
                            if (event.getAction() != KeyEvent.ACTION_UP) {
                                keyReporter.handleKey(keyCode);

                                // menu key opens the app action dialog
                                if (keyCode == KeyEvent.KEYCODE_MENU) {
                                    // The dialog gets the package at this tile's index in the
                                    // static appList, which refreshAppList passes in as list.
                                    AppActionDialog dialog = new AppActionDialog(activity, R.style.MyDialog, appList
                                            .get(view.getId()).get("pkg").toString());
                                    dialog.show();
                                    // The window exists once show() has run; it is then stretched
                                    // to the full screen size recorded in onCreate.
                                    Window dialogWindow = dialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    dialogWindow.setGravity(Gravity.CENTER);
                                    lp.width = screenWidth;
                                    lp.height = screenHeight;
                                    dialogWindow.setAttributes(lp);
                                }
                            }

                            // Returning false leaves every key unconsumed, including menu, so
                            // focus moves and clicks still work normally.
                            return false;
                        }
                    });
                    hLayout.addView(appView);
                    // The tile also handles clicks itself, reading the app's index from its tag.
                    appView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = activity.getPackageManager().getLaunchIntentForPackage(list.get(
                                    (int) view.getTag()).get("pkg").toString());

                            if (it == null) {
                                Toast.makeText(activity, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式",
                                        Toast.LENGTH_SHORT).show();
                            } else
                                activity.startActivity(it);
                        }

                    });
                    appIndex++;
                }
            }
            pageView.addView(hLayout);
        }
        return pageView;
    }

    /**
     * Creates the message bar in topLayout and fills it asynchronously. initTopBar calls this on
     * every refresh after clearing topLayout, so each refresh creates a new bar.
     */
    public static void initMessageBar(Context context) {
        messageBar = new MainMessageView(context);
        messageBar.setMessageFocus(R.drawable.bg_big_foc);
        messageBar.setMessageNormal(R.drawable.bg_big_nor);
        messageBar.setCenterFocus(R.drawable.bg_small_foc);
        messageBar.setCenterNormal(R.drawable.bg_small_nor);
        messageBar.setMessageWidth(612);
        messageBar.setGravity(11);
        messageBar.setCenterWidth(302);
        messageBar.setGonHeight(100);
        messageBar.setItemLeftMargin(35);
        messageBar.setItemRightMargin(48);
        // 302 is the width of the switch button that initTopBar places on the right of the top
        // bar.
        messageBar.setGonMarginRight(302 + 42);

        messageBar.setMessageReadChangeListener(new MessageReadChangeListener() {
            @Override
            public void onMessageReadChange(boolean isRead, MessageData currentData) {
                // Once the message is read, the bar shrinks to width 302 and moves right to x =
                // 1920 - 302 - 344 = 1274. Its right edge then sits at 1576, just left of the
                // switch button at 1584.
                if (isRead) {
                    messageBar.setLayoutParams(LayoutHelper.createParams(1920 - 302 - 344, 67, 302, 100, false));
                }
            }
        });

        // The starting place is x 964 with width 612, which also ends at 1576; y 67 and height 100
        // match the switch button.
        topLayout.addView(messageBar, LayoutHelper.createParams(964, 67, 612, 100, false));
        // The bar is already in the layout when the callback delivers the data and fills it.
        AdInitBuilder.getInstance().requestMessageData(new MessageDataCallback() {
            @Override
            public void onMessageData(ALLMessagePageData data) {
                messageBar.setMessageData(data);
            }
        });
    }

    /**
     * Every way the splash ad can end builds the layout, so the app list appears whether the ad is
     * skipped, fails, finishes, closes or is terminated. onTriggered builds it too. Only the first
     * of these builds it; initLayout ignores the later ones.
     */
    private void showSplashAd(IAdContainer adContainer) {
        adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onFetch() {

            }

            @Override
            public void onTriggered() {
                initLayout();
            }

            @Override
            public void onDisplaying() {

            }

            @Override
            public void onSkipped() {
                initLayout();
            }

            @Override
            public void onFailed(Throwable e) {
                initLayout();
            }

            @Override
            public void onFinished() {
                initLayout();
            }

            @Override
            public void onClosed() {
                initLayout();
            }

            @Override
            public void onTerminated() {
                initLayout();
            }
        });
        // The listener is set before open, so no end event of the ad can be missed.
        adContainer.open();
    }

    /**
     * Builds the scrolling grid: ceil(size / 6) rows of six tiles, so 14 apps give rows of 6, 6
     * and 2. Unlike buildAppPage, it resets appIndex to 0 first and always lists every app,
     * whatever pages were built before it.
     */
    @SuppressLint("NewApi")
    public static View buildAppGrid(final Context ctx, final ArrayList<HashMap<String, Object>> list) {
        appIndex = 0;
        LinearLayout pageView = new LinearLayout(ctx);
        pageView.setGravity(Gravity.CENTER);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.setOrientation(LinearLayout.VERTICAL);
        double count = Math.ceil(list.size() / 6.0);
        for (int y = 0; y < count; y++) {
            LinearLayout hLayout = new LinearLayout(ctx);
            hLayout.setPadding(30, 0, 30, 0);
            hLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Each row is half the pager height, the same as a pager row, so the tiles keep one
            // size in both views.
            hLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, gridParams.height / 2));
            for (int x = 0; x < 6; x++) {
                if (appIndex < list.size()) {
                    final LinearLayout appView = new LinearLayout(ctx);
                    appView.setOrientation(LinearLayout.VERTICAL);
                    appView.setGravity(Gravity.CENTER);
                    appView.setBackgroundResource(R.drawable.app_bg2);
                    appView.setScaleX(1.05f);
                    appView.setScaleY(1.05f);
                    appView.setTag(appIndex);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            gridParams.width / 6 - 10,
                            gridParams.width / 6 - 10);
                    appView.setLayoutParams(params);
                    final ImageView iv = new ImageView(ctx);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(
                            params.width / 2 - 20, params.width / 2 - 20));
                    iv.setBackgroundDrawable((Drawable) list.get(
                            appIndex).get("icon"));

                    final TextView tv = new TextView(ctx);
                    tv.setLayoutParams(new ViewGroup.LayoutParams(
                            params.width - 60, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv.setPadding(0, 10, 0, 0);
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(list.get(appIndex).get("title").toString());
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    //适配
                    tv.setTextSize(DimenScaler.scaleSize(35) / displayMetrics.scaledDensity);
                    tv.setSingleLine();
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setFocusable(true);
                    tv.setId(appIndex);
                    TextView tv2 = new TextView(ctx);
                    tv2.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                    tv2.setBackgroundColor(Color.parseColor("#00000000"));

                    tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                appView.setBackgroundResource(R.drawable.app_icc);
                                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                tv.setMarqueeRepeatLimit(50);
                            } else {
                                appView.setBackgroundResource(R.drawable.app_bg2);
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }

                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PackageManager packageManager = activity.getPackageManager();
                            String pkg = list.get(view.getId()).get("pkg").toString();
                            Intent it = packageManager.getLaunchIntentForPackage(pkg);
                            // Same null check as in buildAppPage; this one also prints a line to
                            // standard output.
                            if (it == null) {
                                System.out.println("APP not found!");
                                Toast.makeText(activity, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式",
                                        Toast.LENGTH_SHORT).show();
                            } else
                                activity.startActivity(it);
                        }

                    });
                    tv.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            if (event.getAction() != KeyEvent.ACTION_UP) {
                                keyReporter.handleKey(keyCode);
                                // menu key opens the app action dialog
                                if (keyCode == KeyEvent.KEYCODE_MENU) {
                                    AppActionDialog dialog = new AppActionDialog(activity, R.style.MyDialog, appList
                                            .get(view.getId()).get("pkg").toString());
                                    dialog.show();
                                    Window dialogWindow = dialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    dialogWindow.setGravity(Gravity.CENTER);
                                    lp.width = screenWidth;
                                    lp.height = screenHeight;
                                    dialogWindow.setAttributes(lp);
                                }
                            }
                            return false;
                        }
                    });
                    appView.addView(iv);
                    appView.addView(tv);
                    appView.addView(tv2);
                    // In this grid, focus goes to the first tile's 1x1 spacer view, not to its
                    // title as in buildAppPage.
                    if (appIndex == 0)
                        tv2.requestFocus();
                    hLayout.addView(appView);
                    appView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = activity.getPackageManager().getLaunchIntentForPackage(list.get(
                                    (int) view.getTag()).get("pkg").toString());
                            if (it == null) {
                                System.out.println("APP not found!");
                                Toast.makeText(activity, "应用程序信息获取失败,请检查应用程序状态或将电视盒退出安全模式",
                                        Toast.LENGTH_SHORT).show();
                            } else
                                activity.startActivity(it);
                        }

                    });
                    appIndex++;
                }
            }
            pageView.addView(hLayout);
        }
        return pageView;
    }

    /**
     * Fetches the update descriptor and downloads the APK on a background thread. It returns at
     * once, and it does nothing while an earlier download is still running.
     */
    public static void downloadUpdate() {
        if (updateThread == null) {
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    RandomAccessFile fos = null;
                    try {
                        long pos = 0;

                        // An empty JSON object is posted. The reply must be JSON with a string
                        // "appurl"; a missing or non-string value throws into the catch below, and
                        // nothing is downloaded.
                        URI uri = new URI("http://update.example/apinew/update.php");
                        HttpPost request = new HttpPost(uri);
                        JSONObject jObject = new JSONObject();

                        StringEntity s = new StringEntity(jObject.toString());
                        request.setEntity(s);
                        DefaultHttpClient client = new DefaultHttpClient();
                        HttpResponse response = client.execute(request);

                        String strResult = EntityUtils.toString(response.getEntity());
                        JSONObject jsonRoot = new JSONObject(strResult);
                        String appUrl = (String) jsonRoot.get("appurl");


                        URL url = new URL(appUrl);
                        URLConnection con = url.openConnection();
                        con.connect();
                        in = con.getInputStream();

                        con.getContentLength();
                        if (in != null) {
                            String tempApkName = ApkCacheConfig.apkFileName;

                            File tempFile = new File(ApkCacheConfig.cachePath + tempApkName);

                            // The old file is deleted and the directory created if needed, so the
                            // RandomAccessFile opened in "rw" mode writes into an empty file.
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }

                            File tempPathFile = new File(ApkCacheConfig.cachePath);

                            if (!tempPathFile.exists()) {
                                tempPathFile.mkdirs();
                            }

                            fos = new RandomAccessFile(ApkCacheConfig.cachePath + tempApkName, "rw");
                            // The loop below copies in 4096-byte blocks until read returns -1; pos
                            // counts the bytes written.
                            byte[] tempB = new byte[4096];
                            int n = 0;
                            // When the card is mounted and writable, no permission change is run.
                            if (ApkCacheConfig.sdcardMounted && ApkCacheConfig.dcimWritable) {
                                // no chmod needed
                            } else {
                                String localPath = ApkCacheConfig.cachePath + tempApkName;
                                // chmod 644 makes the file readable by other processes, such as
                                // the package installer opening it through the file Uri. It is
                                // only run when the file does not lie on a mounted, writable card.
                                String chmodCmd = "chmod 644 " + localPath;
                                try {
                                    // exec starts the command and returns without waiting for it,
                                    // so the copy below may begin before chmod has finished.
                                    Runtime.getRuntime().exec(chmodCmd);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            while ((n = in.read(tempB)) != -1) {
                                fos.write(tempB, 0, n);
                                pos += n;
                            }

                            try {
                                in.close();
                            } catch (Exception e) {
                            }

                            try {
                                fos.close();
                            } catch (Exception e) {
                            }

                            // Only a file whose signatures match the running app is handed to the
                            // installer; any other file stays in the cache.
                            File apkFile = new File(ApkCacheConfig.cachePath + ApkCacheConfig.apkFileName);
                            if (hasSameSignature(apkFile)) {
                                installApk(apkFile);
                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed read or write leaves the streams open; close them here.
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e1) {
                        }
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e1) {
                        }
                    }
                    // Cleared after success and after failure alike, so a later downloadUpdate can
                    // start a new thread.
                    updateThread = null;
                }

            });
            updateThread.start();
        }
    }

    /**
     * Returns false when the archive can't be parsed, carries no signatures, or this app's own
     * package isn't found. It returns true only when both signature arrays hold equal signatures
     * in the same order.
     */
    private static boolean hasSameSignature(File file) {
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Called from the download thread. The package-archive MIME type on the file Uri makes the
     * system route the intent to an installer.
     */
    private static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Rebuilds every app view from the currently installed apps. It needs initLayout to have set
     * appPager, appsLayout, appsScroll and gridParams, and onCreate to have set activity,
     * topLayout and displayMetrics. The pages consume appIndex from 0 first, and buildAppGrid then
     * resets it for the grid, so the two stay in this order.
     */
    public static void refreshAppList(Context ctx) {
        rootLayout = activity.findViewById(R.id.r_all);
        appIndex = 0;
        appList = AppUtil.listUserApps(ctx);
        initTopBar(ctx);
        pageViews = new ArrayList<View>();

        // 25 apps give ceil(25 / 12.0) = 3 pages holding 12, 12 and 1; zero apps give no pages and
        // no dots.
        pageCount = Math.ceil(appList.size() / 12.0);

        // The dots of the previous indicator layout are removed before a new layout takes its
        // place.
        if (indicatorLayout != null)
            indicatorLayout.removeAllViews();
        indicatorLayout = new RelativeLayout(ctx);
        // Dots start at x 860 and step 50, so three pages put them at 860, 910 and 960, each 20
        // wide at y 900.
        int x = 860;
        for (int i = 0; i < pageCount; i++) {
            pageViews.add(buildAppPage(ctx, appList));

            indicatorDot = new ImageView(ctx);
            indicatorDot.setId(i);
            // IndicatorPageListener finds the dot for a page through this tag.
            indicatorDot.setTag("im" + i);
            if (i == 0)
                indicatorDot.setBackgroundResource(R.drawable.app_list_cro_pint_sel);
            else
                indicatorDot.setBackgroundResource(R.drawable.app_list_cro_pint_nor);
            indicatorDot.setLayoutParams(LayoutHelper.createParams(x, 900, 20, 20, false));
            x = x + 50;
            indicatorLayout.addView(indicatorDot);
        }
        rootLayout.addView(indicatorLayout);
        pageAdapter = new ViewListPagerAdapter(pageViews);
        appPager.setAdapter(pageAdapter);
        appPager.setCurrentItem(0);
        appPager.setOnPageChangeListener(new IndicatorPageListener());

        if (appsLayout != null)
            appsLayout.removeAllViews();
        appsLayout.addView(buildAppGrid(ctx, appList));

        // A strip at y 190, 50 high and as wide as the design width, just below the top bar's
        // divider at y 186.
        View view = new View(ctx);
        view.setBackgroundResource(R.drawable.marke);
        view.setLayoutParams(LayoutHelper.createParams(0, 190, 1920, 50, false));
        rootLayout.addView(view);

        SharedPreferences mySharedPreferences = ctx.getSharedPreferences("data",
                Activity.MODE_PRIVATE);
        // A "viewShow" of 0 selects the scrolling grid, and any other value (default 1) selects
        // the pager with its dots. The same test runs again when the switch dialog closes.
        AppUtil.viewShow = mySharedPreferences.getInt("viewShow", 1);
        if (mySharedPreferences.getInt("viewShow", 1) == 0) {
            appsScroll.setVisibility(View.VISIBLE);
            appPager.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);

        } else {
            appsScroll.setVisibility(View.GONE);
            appPager.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the top bar only when onCreate found topLayout: a title, the app count, a mode
     * switch button, a divider line and the message bar.
     */
    private static void initTopBar(final Context ctx) {
        if (topLayout != null) {
            topLayout.removeAllViews();
            topLayout.setLayoutParams(LayoutHelper.createParams(0, 0, 1920, 186, false));
            TextView backBtn = new TextView(ctx);
            backBtn.setText("我的应用");
            backBtn.setTextSize(DimenScaler.scaleSize(56) / displayMetrics.scaledDensity);
            backBtn.setTextColor(Color.parseColor("#ffffff"));
            backBtn.setLayoutParams(LayoutHelper.createParams(50, 93, 250, -1, false));
            topLayout.addView(backBtn);
            TextView titleText = new TextView(ctx);
            // The count comes from appList, so appList must be loaded before this call, as
            // refreshAppList does.
            titleText.setText("共" + appList.size() + "个  (按菜单键删除应用)");
            titleText.setTextSize(DimenScaler.scaleSize(40) / displayMetrics.scaledDensity);
            titleText.setTextColor(Color.parseColor("#cccccc"));
            titleText.setLayoutParams(LayoutHelper.createParams(302, 107, 700, -1, false));
            topLayout.addView(titleText);

            // Made focusable so key navigation can reach it; its background follows focus.
            final RelativeLayout swicthPage = new RelativeLayout(ctx);
            topLayout.addView(swicthPage, LayoutHelper.createParams(1584, 67, 302, 100, false));

            swicthPage.setBackgroundResource(R.drawable.bg_small_nor);
            swicthPage.setFocusable(true);

            ImageView okBtn = new ImageView(ctx);

            okBtn.setImageResource(R.drawable.icon_arrow);
            swicthPage.addView(okBtn, LayoutHelper.createParams(56, 30, 40, 40, false));


            TextView swichText = new TextView(ctx);
            swichText.setText("切换模式");
            swichText.setTextColor(Color.parseColor("#ffffff"));
            swichText.setTextSize(DimenScaler.scaleSize(28) / displayMetrics.scaledDensity);
            swichText.setGravity(Gravity.CENTER_VERTICAL);
            swichText.setLayoutParams(LayoutHelper.createParams(132, 0, -2, -2, false));
            swicthPage.addView(swichText);
            swicthPage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        v.setBackgroundResource(R.drawable.bg_small_foc);
                    else
                        v.setBackgroundResource(R.drawable.bg_small_nor);
                }
            });


            View v = new View(ctx);
            v.setBackgroundColor(Color.parseColor("#80ffffff"));
            v.setLayoutParams(LayoutHelper.createParams(0, 186, 1920, 2, false));
            // If setAlpha is missing on an older platform, the error is caught and the divider
            // keeps only its colour's own alpha.
            try {
                v.setAlpha(0.4f);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            topLayout.addView(v);


            // Opens SwitchViewDialog full screen. When it closes, the stored "viewShow" value is
            // read again and the visible view switched to match, without rebuilding the list.
            swicthPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchViewDialog dialog = new SwitchViewDialog(activity, R.style.MyDialog);
                    dialog.show();
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.CENTER);
                    lp.width = screenWidth;
                    lp.height = screenHeight;
                    dialogWindow.setAttributes(lp);

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            SharedPreferences mySharedPreferences = ctx.getSharedPreferences("data",
                                    Activity.MODE_PRIVATE);
                            if (mySharedPreferences.getInt("viewShow", 1) == 0) {
                                appsScroll.setVisibility(View.VISIBLE);
                                appPager.setVisibility(View.GONE);
                                indicatorLayout.setVisibility(View.GONE);

                            } else {
                                appsScroll.setVisibility(View.GONE);
                                appPager.setVisibility(View.VISIBLE);
                                indicatorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            });

            // Added last, so the bar sits above the other top bar views.
            initMessageBar(ctx);

        }
    }

    /**
     * Builds the screen once. DimenScaler.init runs before refreshAppList because the text sizes
     * use scaleSize, and gridParams is set before it because buildAppPage returns empty pages
     * without it.
     */
    private void initLayout() {
        if (layoutBuilt) {
            return;
        }
        layoutBuilt = true;
        // Uses the updater created and channel-tagged in onCreate, with false as its argument.
        updater.startUpdate(false);
        rootLayout = findViewById(R.id.r_all);
        appsLayout = findViewById(R.id.r_apps);
        appsContainer = findViewById(R.id.v_apps);
        appsScroll = findViewById(R.id.s_apps);
        DimenScaler.init(this);
        appsScroll.setLayoutParams(LayoutHelper.createParams(0, 200, 1920, 1080, false));
        appPager = findViewById(R.id.vPager);
        gridParams = LayoutHelper.createParams(0, 200, 1920, 650, false);
        appPager.setLayoutParams(gridParams);
        refreshAppList(this);
    }

    /**
     * Sets AppUtil.checkedFlag, starts tuitu while clearing any activities above it in the task,
     * and finishes this one.
     */
    private void openMainScreen() {
        AppUtil.checkedFlag = true;
        Intent it = new Intent();
        it.setClass(this, tuitu.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The static reference is set before any view building or key handling reads it.
        activity = this;
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = displayMetrics.densityDpi;
        // Width in pixels divided by Config.width, computed as a double so the ratio is not
        // truncated to an integer.
        scale = screenWidth / (double) Config.width;

        // topLayout has to be found before initLayout runs, because initTopBar builds nothing when
        // it is null.
        topLayout = activity.findViewById(R.id.r_top);
        updater = new Update(this, "YOUR_UPDATE_APP_KEY");
        ChannelInfo channelBean = ChannelHelper.getChannelInfo(this);

        // The channel is passed on only when both the channel info and its channel value are
        // present.
        if (channelBean != null && channelBean.getChannel() != null) {
            updater.setChannel(channelBean.getChannel());
        }

        // Created before any tile exists, since each tile's key listener calls it.
        keyReporter = new BlankDoor(this, ChannelUtil.getChannel(this));

        // Without a splash container, the layout is built at once; otherwise the ad's end
        // callbacks build it.
        IAdContainer splashAdContainer = DalsariaAdManager.getInstance().createSplashAdContainer(this);
        if (splashAdContainer != null) {
            showSplashAd(splashAdContainer);
        } else {
            initLayout();
        }
    }

    /**
     * Shows the exit ad unless an exit or splash ad is already showing. A failed or finished ad
     * moves on to tuitu through openMainScreen, while skipping, closing, termination and
     * triggering do nothing and leave this screen in place.
     */
    public void showExitAd() {
        if (!DalsariaAdManager.getInstance().isExitOrSplashShowing()) {

            IAdContainer adContainer = DalsariaAdManager.getInstance().createExitAdContainer(this);
            adContainer.setOnAdDisplayListener(new OnAdDisplayListenerAdapter() {
                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    openMainScreen();
                }

                @Override
                public void onSkipped() {

                }

                @Override
                public void onFinished() {
                    openMainScreen();
                }

                @Override
                public void onClosed() {

                }

                @Override
                public void onTerminated() {

                }

                @Override
                public void onTriggered() {

                }
            });
            adContainer.open(false);
        }
    }

    /**
     * Highlights the dot of the selected page and sets every other dot back to normal.
     */
    public static class IndicatorPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dots are found by the "im"+index tags that refreshAppList set.
            rootLayout.findViewWithTag("im" + position).setBackgroundResource(R.drawable.app_list_cro_pint_sel);

            for (int i = 0; i < pageCount; i++) {
                if (i != position) {
                    rootLayout.findViewWithTag("im" + i).setBackgroundResource(R.drawable.app_list_cro_pint_nor);
                }
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back and Escape key-downs show the exit ad and are consumed. Any other event for those keys
     * falls through to default and returns false, as do all other keys, and none of them reaches
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE: {//监听返回键和ESC键
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    showExitAd();
                    return true;
                }
            }
            default: {

            }
            break;
        }
        return false;
    }


    /**
     * Ends the analytics page "SplashScreen" and the session, pairing with onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the analytics page "SplashScreen" and the session each time the activity comes to the
     * front.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }
}
