/*
 * Drives DownloadManager against StubServer. Each test queues DownloadEntry objects and judges the
 * outcome from the next started install intent, the bytes of the file it points to, and how many
 * requests the server logged for a path. Overlays swap the bytes served for a path; @After removes
 * them. The manager singleton and the server log persist across tests, so request counts are
 * always compared with a count read just before.
 */
package com.dalsaria.downloader.core;

import static com.dalsaria.msg.push.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Random;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String DEMO = "http://update.example/packages/demo.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Starts the server once for the whole class.
        StubServer.ensureRunning();
    }

    @After
    public void clear() throws Exception {
        clearOverlay(UPD + "/push-test/bad.apk");
        clearOverlay(UPD + "/push-test/big.apk");
    }

    /**
     * Takes the next started activity and requires a package-archive view intent whose file holds
     * exactly the expected bytes.
     */
    private void assertInstalled(byte[] expected) throws Exception {
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(expected, fileOf(install));
    }

    /** Job 20: a download whose md5 matches completes and goes to the package installer. */
    @Test
    public void completedDownloadGoesToInstaller() throws Exception {
        byte[] demo = served(UPD + "/packages/demo.apk");
        // Arguments are id, url, reurl, reurl2, md5 and length; with no fallbacks, only the first
        // url is tried.
        DownloadEntry entry = new DownloadEntry("demo", DEMO, null, null, md5(demo), demo.length);
        DownloadManager.getInstance(app).add(entry);
        assertInstalled(demo);
        assertEquals(DownloadStatus.completed, entry.status);
    }

    /** A wrong md5 is retried from reurl; an error answer falls back to reurl too. */
    @Test
    public void retriesMoveOnToReurl() throws Exception {
        byte[] demo = served(UPD + "/packages/demo.apk");
        byte[] bad = demo.clone();
        // Flipping one bit keeps the length but changes the md5, so only the md5 check fails on
        // the first url.
        bad[0] ^= 1;
        overlay(UPD + "/push-test/bad.apk", bad);
        int reurlHits = logSize(UPD, "/packages/demo.apk");
        DownloadManager.getInstance(app).add(new DownloadEntry("md5", "http://update.example/push-test/bad.apk", DEMO, null, md5(demo), demo.length));
        assertInstalled(demo);
        // Exactly one request reached reurl, so the fallback was fetched once and not retried.
        assertEquals(reurlHits + 1, logSize(UPD, "/packages/demo.apk"));

        // The missing path gets an error answer, and the entry moves on to reurl.
        DownloadManager.getInstance(app).add(new DownloadEntry("404", "http://update.example/push-test/missing.apk", DEMO, null, md5(demo), demo.length));
        assertInstalled(demo);
    }

    /** A paused download resumes from where it stopped (one Range request); a cancelled one drops its file. */
    @Test
    public void pauseResumesAndCancelDeletes() throws Exception {
        // 8 MiB from a fixed seed, so every run serves the same bytes and a pause has room to land
        // mid-transfer.
        byte[] big = new byte[8 << 20];
        new Random(7).nextBytes(big);
        overlay(UPD + "/push-test/big.apk", big);
        String url = "http://update.example/push-test/big.apk";
        int hits = logSize(UPD, "/push-test/big.apk");
        DownloadEntry entry = new DownloadEntry("big", url, null, null, md5(big), big.length);
        DownloadManager.getInstance(app).add(entry);
        while (entry.currentLength == 0) Thread.yield();
        entry.isPaused = true;
        until("paused", () -> entry.status == DownloadStatus.paused);
        assertTrue(entry.currentLength < big.length);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Queuing the same entry again resumes it from currentLength.
        DownloadManager.getInstance(app).add(entry);
        Intent install = nextStarted();
        assertArrayEquals(big, fileOf(install));
        // Two requests in total: the first fetch and one Range request for the rest.
        assertEquals(hits + 2, logSize(UPD, "/push-test/big.apk"));
        assertFalse(Files.getPosixFilePermissions(Paths.get(install.getData().getPath())).contains(PosixFilePermission.OTHERS_WRITE));

        // Same url as the installed download, and the cancel is expected to delete that very file.
        DownloadEntry again = new DownloadEntry("big2", url, null, null, md5(big), big.length);
        DownloadManager.getInstance(app).add(again);
        while (again.currentLength == 0) Thread.yield();
        again.isCannceled = true;
        until("cancelled", () -> again.status == DownloadStatus.cancelled);
        assertFalse(new File(install.getData().getPath()).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A body of unknown length (chunked) completes; a wrong length on the last url pauses without another request. */
    @Test
    public void unknownLengthCompletesAndWrongLengthOnTheLastUrlPauses() throws Exception {
        byte[] demo = served(UPD + "/packages/demo.apk");
        // Length 0 declares the size unknown, and the query makes the body arrive chunked.
        DownloadManager.getInstance(app).add(new DownloadEntry("chunked", DEMO + "?chunked", null, null, md5(demo), 0));
        assertInstalled(demo);

        String missing = "http://update.example/push-test/missing.apk";
        int hits = logSize(UPD, "/packages/demo.apk");
        // url and reurl both miss, and reurl2 serves demo. The declared length is one byte too
        // many, so the last url fails the length check.
        DownloadEntry entry = new DownloadEntry("length", missing, missing, DEMO, md5(demo), demo.length + 1);
        DownloadManager.getInstance(app).add(entry);
        until("paused", () -> entry.status == DownloadStatus.paused);
        // Only one request reached the last url, so the failed length check pauses the entry
        // instead of retrying.
        assertEquals(hits + 1, logSize(UPD, "/packages/demo.apk"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
