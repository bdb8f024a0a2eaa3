/*
 * Robolectric tests of fetching the store package: when the launchercust package is added while
 * the store is missing, the app downloads the store archive from the stub update server into the
 * apk cache. It then offers an install only if the archive's signature matches the app's own.
 * setUp points the cache into the app's cache folder, starts MainActivity and drains started
 * activities, so later checks see only intents the download causes. signArchive must run before
 * the download, since the shadow package manager answers for the cached path.
 */
package com.dalsaria.myapp;

import static com.dalsaria.msg.push.PushTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.dalsaria.myapp.util.AppUtil;
import com.dalsaria.myapp.util.base.tools.ApkCacheConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StubServer;

/** Job 10: the store package fetched when launchercust is installed without the store. */
@RunWith(RobolectricTestRunner.class)
public class StorePackageTest {
    private static final String UPDATE_PHP = "/apinew/update.php";
    private Application app;
    private MainActivity main;
    private File cached;

    @BeforeClass
    public static void server() {
        StubServer.ensureRunning();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before MainActivity starts, so the download writes under the test's cache folder;
        // the trailing slash is needed because the file path is built by plain concatenation.
        ApkCacheConfig.cachePath = app.getCacheDir() + "/apk/";
        cached = new File(ApkCacheConfig.cachePath + ApkCacheConfig.apkFileName);
        LauncherTest.install(app, "com.sample.app0", "App 0", true, 0);
        main = LauncherTest.startMain();
        // Drops the activity starts made by launching main, so nextInstall sees only the install
        // the test triggers.
        shadowOf(main).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
    }

    private void signArchive(String signature) throws Exception {
        // The app is signed "0a0b0c", so signArchive("0a0b0c") gives a matching archive and any
        // other value gives a foreign one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.dbznds.store";
        archive.signatures = new Signature[]{new Signature(signature)};
        // Registered for the cached file's absolute path before that file exists, so the archive
        // info is ready when the app inspects the finished download.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(cached.getAbsolutePath(), archive);
    }

    private void launchercustAdded() {
        LauncherTest.install(app, "com.yunos.tv.launchercust", "cust", false, 0);
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.yunos.tv.launchercust")));
    }

    @Test
    public void job10_storePackageIsFetchedAndOfferedWhenItsSignatureMatches() throws Exception {
        signArchive("0a0b0c");
        // Counting the log lines first lets the test prove that exactly one update.php request
        // came from this broadcast.
        int before = logSize(UPD, UPDATE_PHP);
        launchercustAdded();
        Intent install = nextInstall();
        assertEquals(Uri.fromFile(cached), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(before + 1, logSize(UPD, UPDATE_PHP));
        // The cached file must equal the stub server's data file byte for byte, so a partial or
        // altered download fails here.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/update.example/files/store.apk")),
                Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void aForeignSignatureLeavesTheFileWithoutAnInstall() throws Exception {
        signArchive("0d0e0f");
        MainActivity.downloadUpdate();
        awaitDownloadEnd();
        assertTrue(cached.exists());
        assertNoInstall();
    }

    @Test
    public void theStoreIsNotFetchedWhenInstalledAndOneDownloadRunsAtATime() throws Exception {
        // With the store installed, the broadcast below must cause no fetch, so no cache file
        // appears.
        LauncherTest.install(app, "com.dbznds.store", "store", false, 0);
        int before = logSize(UPD, UPDATE_PHP);
        launchercustAdded();
        assertFalse(cached.exists());

        MainActivity.downloadUpdate();
        MainActivity.downloadUpdate();
        awaitDownloadEnd();
        // Only one request despite two calls: the second downloadUpdate starts while the first is
        // still running and adds none.
        assertEquals(before + 1, logSize(UPD, UPDATE_PHP));
    }

    private void awaitDownloadEnd() throws Exception {
        // The static updateThread field is read by reflection, hence get(null); the download
        // counts as finished once it is null.
        java.lang.reflect.Field thread = MainActivity.class.getDeclaredField("updateThread");
        thread.setAccessible(true);
        until("the store download to end", () -> {
            try {
                return thread.get(null) == null;
            } catch (IllegalAccessException e) {
                // After setAccessible this is not expected; it is rethrown unchecked so the lambda
                // compiles and the test fails loudly.
                throw new AssertionError(e);
            }
        });
    }
}
