/*
 * Robolectric tests of the self-update check that runs when MainActivity is set up and sends one
 * request to /sdk/check on the stub update server. A test can overlay that answer. When it names a
 * newer version with the served APK's md5 and size, the app downloads the APK and starts an
 * install carrying the same bytes. Otherwise nothing is downloaded or installed. The overlay is
 * removed after each test.
 */
package com.dalsaria.update;

import static com.dalsaria.msg.push.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalsaria.myapp.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String CHECK = "/sdk/check";
    private static final String APK = "/packages/myapp-2.apk";

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @After
    public void clear() throws Exception {
        // Removing the overlay restores the data-folder answer, which sameVersionDoesNothing
        // relies on.
        clearOverlay(UPD + CHECK);
    }

    private String startMainAndAwaitCheck() throws Exception {
        int from = logSize(UPD, CHECK);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Returns the first request line logged after the count taken before setup.
        return newLog(UPD, CHECK, from, 1).get(0);
    }

    /** Job 11: building the layout finds a newer version on the server, downloads it and starts its install. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = served(UPD + APK);
        // Version code 2 is above the installed 1, as the check request shows. md5 and size are
        // computed from the served bytes so the app's download check accepts them.
        overlay(UPD + CHECK, new JSONObject().put("versioncode", 2).put("versionname", "1.1")
                .put("url", "http://update.example" + APK).put("md5", md5(apk)).put("size", apk.length).toString().getBytes());
        String check = startMainAndAwaitCheck();
        assertTrue(check, check.contains("appkey=YOUR_UPDATE_APP_KEY") && check.contains("versioncode=1"));
        Intent install = nextInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, fileOf(install));
    }

    /** With the installed version on the server, nothing is downloaded or installed. */
    @Test
    public void sameVersionDoesNothing() throws Exception {
        int downloads = logSize(UPD, APK);
        startMainAndAwaitCheck();
        // Twenty rounds of 50 ms give about one second of idling the main looper, time for a
        // wrongly started download or install to show.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNoInstall();
        assertEquals(downloads, logSize(UPD, APK));
    }
}
