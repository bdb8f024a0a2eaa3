package com.dalsaria.msg.push;

import static com.dalsaria.msg.push.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalsaria.edeviceid.DeviceIdFactory;
import com.dalsaria.msg.push.message.model.MessageBean;
import com.dalsaria.msg.push.ui.DBMessageActivity;
import com.dalsaria.myapp.SystemBroadcasts;
import com.dalsaria.myapp.tuitu;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String TJ_SUCCESS = "/v3/public/tj_success";
    private final Application app = RuntimeEnvironment.getApplication();
    private final long id = System.nanoTime();
    private final String pkg = "com.example.push.p" + id;

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    /** A message as the push server sends it; downurl is "url,package,icon". */
    private String message(long id, String poptype, boolean download, String jumpurl) throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("type", 1).put("poptype", poptype)
                .put("packname", pkg).put("appname", "Demo").put("text", "message " + id).put("jumpurl", jumpurl);
        if (download) {
            byte[] demo = served(UPD + "/packages/demo.apk");
            json.put("downurl", "http://update.example/packages/demo.apk," + pkg + ",http://update.example/packages/demo.png");
            json.put("appinfo", new JSONObject().put("packName", pkg).put("md5v", md5(demo)).put("totalLength", demo.length).toString());
        }
        return json.toString();
    }

    private void push(String json) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(View v) {
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    private static DBMessageActivity show(Intent intent) {
        return Robolectric.buildActivity(DBMessageActivity.class, intent).setup().get();
    }

    /** Job 15: the launcher, with both permissions held, starts push, which registers this device. */
    @Test
    public void startRegistersDevice() throws Exception {
        int from = logSize(MSG, "/v3/public/register");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(tuitu.class).setup();
        String post = newLog(MSG, "/v3/public/register", from, 1).get(0);
        assertTrue(post, post.startsWith("POST ") && post.contains("devid=" + DeviceIdFactory.getDeviceId(app)));
    }

    /** Job 16: each good message is reported received; only those not quiet or noalert are shown. */
    @Test
    public void pushedMessagesAreReportedAndShown() throws Exception {
        int from = logSize(MSG, TJ_SUCCESS);
        String[] poptypes = {"quiet", "noalert", "", ""};
        for (int i = 0; i < 4; i++) {
            push(message(id + i, poptypes[i], i == 3, ""));
            Intent shown = shadowOf(app).getNextStartedActivity();
            assertEquals(i >= 2, shown != null);
            if (shown != null) assertEquals(id + i, ((MessageBean) shown.getSerializableExtra("bean")).getId());
        }
        push("{not json");
        assertNull(shadowOf(app).getNextStartedActivity());
        List<String> posts = newLog(MSG, TJ_SUCCESS, from, 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(posts.get(i), posts.get(i).contains("msgid=" + (id + i)) && posts.get(i).contains("receive_success=jpush"));
        }
    }

    /** Job 17: "安装" downloads the message's app and starts its install; "确定" only closes. */
    @Test
    public void installButtonInstallsConfirmCloses() throws Exception {
        Intent intent = new Intent(app, DBMessageActivity.class);
        DBMessageActivity dialog = show(intent.putExtra("bean", MessageBean.fromJson(message(id, "", true, ""))));
        Button install = button(dialog.getWindow().getDecorView());
        assertEquals("安装", install.getText().toString());
        install.performClick();
        assertTrue(dialog.isFinishing());
        Intent installer = nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(served(UPD + "/packages/demo.apk"), fileOf(installer));

        dialog = show(intent.putExtra("bean", MessageBean.fromJson(message(id, "", false, ""))));
        Button confirm = button(dialog.getWindow().getDecorView());
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 18: installing a package a message brought is reported, and its stored jump opens. */
    @Test
    public void messagePackageInstallIsReportedAndJumpOpens() throws Exception {
        int success = logSize(MSG, TJ_SUCCESS), action = logSize(MSG, "/v3/public/tj_message");
        push(message(id, "", true, "pushdemo://open/" + id));
        button(show(nextStarted()).getWindow().getDecorView()).performClick();
        nextStarted();
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        assertEquals(Uri.parse("pushdemo://open/" + id), nextStarted().getData());
        String report = newLog(MSG, TJ_SUCCESS, success, 2).get(1);
        assertTrue(report, report.contains("Install_success=" + pkg) && report.contains("msgid=" + id));
        String act = newLog(MSG, "/v3/public/tj_message", action, 1).get(0);
        assertTrue(act, act.contains("msgid=" + id) && act.contains("ctype=1-8"));
    }

    /** A stored jump opens only for a package it names, and once; removing a message's package is reported, updating it is an install. */
    @Test
    public void agreementJumpAndRemovalRules() throws Exception {
        String other = pkg + ".other";
        int from = logSize(MSG, TJ_SUCCESS);
        push(new JSONObject(message(id, "noalert", false, "pushdemo://open/" + id)).put("packname", pkg + "," + other).toString());
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg + ".unrelated")));
        assertNull(shadowOf(app).getNextStartedActivity());
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + other)));
        assertEquals(Uri.parse("pushdemo://open/" + id), shadowOf(app).getNextStartedActivity().getData());
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        assertNull(shadowOf(app).getNextStartedActivity());

        push(message(id + 1, "", true, ""));
        button(show(nextStarted()).getWindow().getDecorView()).performClick();
        nextStarted();
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        String report = newLog(MSG, TJ_SUCCESS, from, 3).get(2);
        assertTrue(report, report.contains("uninstall_success=" + pkg) && report.contains("msgid=" + (id + 1)));

        push(message(id + 2, "", true, ""));
        button(show(nextStarted()).getWindow().getDecorView()).performClick();
        nextStarted();
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, true));
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, true));
        report = newLog(MSG, TJ_SUCCESS, from, 5).get(4);
        assertTrue(report, report.contains("Install_success=" + pkg) && report.contains("msgid=" + (id + 2)));
    }
}
