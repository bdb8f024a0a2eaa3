package com.dalsaria.myapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.TimeUnit;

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
        ApkCacheConfig.cachePath = app.getCacheDir() + "/apk/";
        cached = new File(ApkCacheConfig.cachePath + ApkCacheConfig.apkFileName);
        LauncherTest.install(app, "com.sample.app0", "App 0", true, 0);
        main = LauncherTest.startMain();
        shadowOf(main).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
    }

    private void signArchive(String signature) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.dbznds.store";
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(cached.getAbsolutePath(), archive);
    }

    private int updateRequests() throws Exception {
        return StubServer.log("update.example", UPDATE_PHP).size();
    }

    /** The install offered for the cached store package, waiting up to 10 s (null: none). */
    private Intent awaitInstall(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Uri.fromFile(cached).equals(it.getData())) return it;
            }
            TimeUnit.MILLISECONDS.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void launchercustAdded() {
        LauncherTest.install(app, "com.yunos.tv.launchercust", "cust", false, 0);
        SystemBroadcasts.send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.yunos.tv.launchercust")));
    }

    @Test
    public void job10_storePackageIsFetchedAndOfferedWhenItsSignatureMatches() throws Exception {
        signArchive("0a0b0c");
        int before = updateRequests();
        launchercustAdded();
        Intent install = awaitInstall(10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(before + 1, updateRequests());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/update.example/files/store.apk")),
                Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void aForeignSignatureLeavesTheFileWithoutAnInstall() throws Exception {
        signArchive("0d0e0f");
        MainActivity.downloadUpdate();
        awaitDownloadEnd();
        assertTrue(cached.exists());
        assertNull(awaitInstall(0));
    }

    @Test
    public void theStoreIsNotFetchedWhenInstalledAndOneDownloadRunsAtATime() throws Exception {
        LauncherTest.install(app, "com.dbznds.store", "store", false, 0);
        int before = updateRequests();
        launchercustAdded();
        assertFalse(cached.exists());

        MainActivity.downloadUpdate();
        MainActivity.downloadUpdate();
        awaitDownloadEnd();
        assertEquals(before + 1, updateRequests());
    }

    private void awaitDownloadEnd() throws Exception {
        java.lang.reflect.Field thread = MainActivity.class.getDeclaredField("updateThread");
        thread.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (thread.get(null) != null && System.currentTimeMillis() < end) {
            TimeUnit.MILLISECONDS.sleep(50);
        }
    }
}
