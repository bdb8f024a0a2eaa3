package com.dalsaria.msg.push;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Waiting on background work and installs, the stand-in server's files and logs, for the tests that use them. */
public final class PushTestSupport {
    public static final String MSG = "msgserver.example";
    public static final String UPD = "update.example";

    /** Polls (main looper idled each time) until the condition holds, at most 15 s. */
    public static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app starts, waited for. */
    public static Intent nextStarted() {
        Intent[] got = new Intent[1];
        until("an activity start", () -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return got[0];
    }

    /** The next package install the app starts, waited for; other activity starts are skipped. */
    public static Intent nextInstall() {
        Intent[] got = new Intent[1];
        until("the installer", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) got[0] = i;
            return got[0] != null;
        });
        return got[0];
    }

    /** Asserts that none of the activities started so far is a package install. */
    public static void assertNoInstall() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }
    }

    public static int logSize(String host, String path) throws Exception {
        return StubServer.log(host, path).size();
    }

    /** The log lines for host+path after the first `from`, once at least `count` have come. */
    public static List<String> newLog(String host, String path, int from, int count) {
        until(count + " requests to " + path, () -> {
            try {
                return logSize(host, path) >= from + count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        try {
            List<String> all = StubServer.log(host, path);
            return all.subList(from, all.size());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] served(String hostPath) throws Exception {
        return Files.readAllBytes(StubServer.DATA.resolve(hostPath));
    }

    /** Serves content at host+path from the overlay (deleted again by clearOverlay). */
    public static void overlay(String hostPath, byte[] content) throws Exception {
        Path f = StubServer.OVERLAY.resolve(hostPath);
        Files.createDirectories(f.getParent());
        Files.write(f, content);
    }

    public static void clearOverlay(String hostPath) throws Exception {
        Files.deleteIfExists(StubServer.OVERLAY.resolve(hostPath));
    }

    public static byte[] fileOf(Intent install) throws Exception {
        return Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath());
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
