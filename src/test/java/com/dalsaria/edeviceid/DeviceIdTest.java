/*
 * Checks how DeviceIdFactory builds the device id and keeps it in two copies: SharedPreferences
 * and a properties file under DeviceIdPaths.STORE_DIR. Before each test, freshProcess clears the
 * DeviceIdStore singleton by reflection, so the next getDeviceId reads the copies as a new process
 * would. The helpers read and write the file copy directly, letting tests plant, remove or shorten
 * one copy and see which value wins and which copy gets rewritten.
 */
package com.dalsaria.edeviceid;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private static final String KEY = "KEY_DEVICE_ID";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = new File(DeviceIdPaths.STORE_DIR + KEY + ".property");
    private SharedPreferences prefs;

    /** A process start: no store yet, external storage present. */
    @Before
    public void freshProcess() throws Exception {
        // Nulling the private static instance drops any id cached in memory from earlier calls.
        Field instance = DeviceIdStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Creates only the directory above the store directory, leaving the store directory itself
        // for the code under test to create.
        file.getParentFile().getParentFile().mkdirs();
        prefs = app.getSharedPreferences("DEVICE_ID", 0);
    }

    /**
     * Reads the file copy as java.util.Properties under the same key the preferences use.
     */
    private String fileValue() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props.getProperty(KEY);
    }

    private void writeFile(String value) throws Exception {
        Properties props = new Properties();
        props.setProperty(KEY, value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            props.store(out, "");
        }
    }

    /** Job 19: the id is the hash of build and hardware values, kept in preferences and the file. */
    @Test
    public void deviceIdIsBuiltAndKept() throws Exception {
        // Removes both copies so the id has to be built from scratch.
        file.delete();
        prefs.edit().clear().commit();
        String id = DeviceIdFactory.getDeviceId(app);
        assertEquals(Md5Hasher.getInstance().md5(DeviceIdFactory.getBrand() + DeviceIdFactory.getModel()
                + DeviceIdFactory.getSerial() + DeviceIdFactory.getCpuSerial() + DeviceIdFactory.getFallbackMac(app)), id);
        assertEquals(id, prefs.getString(KEY, null));
        assertEquals(id, fileValue());
        // Clears the singleton again, so the next value must come back from storage.
        freshProcess();
        assertEquals(id, DeviceIdFactory.getDeviceId(app));
    }

    /** The two copies are reconciled: the file wins, a lost copy is restored, a short id is rebuilt. */
    @Test
    public void copiesAreReconciled() throws Exception {
        String built = DeviceIdFactory.getDeviceId(app);
        // A file value that differs from the preferences wins and is copied into them.
        writeFile("from-another-app-0123");
        assertEquals("from-another-app-0123", DeviceIdFactory.getDeviceId(app));
        assertEquals("from-another-app-0123", prefs.getString(KEY, null));

        // With the file gone, the value survives in preferences and is written back to the file.
        file.delete();
        assertEquals("from-another-app-0123", DeviceIdFactory.getDeviceId(app));
        assertEquals("from-another-app-0123", fileValue());

        prefs.edit().clear().commit();
        assertEquals("from-another-app-0123", DeviceIdFactory.getDeviceId(app));
        assertEquals("from-another-app-0123", prefs.getString(KEY, null));

        // A three-character id in the only remaining copy is rejected; the built id replaces it
        // and is written to the file.
        writeFile("abc");
        prefs.edit().clear().commit();
        assertEquals(built, DeviceIdFactory.getDeviceId(app));
        assertEquals(built, fileValue());
    }
}
