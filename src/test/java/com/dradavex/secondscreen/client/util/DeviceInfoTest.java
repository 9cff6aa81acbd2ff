/*
 * Runs under Robolectric to check how DeviceInfo.getDeviceId picks an id. An ordinary ANDROID_ID
 * is returned as it is. The value this test treats as bad yields a UUID string instead, which is
 * written to an INSTALLATION file in the app's files directory and returned. The static sID cache
 * is cleared by reflection before each test and between cases; without that, every call after the
 * first would return the cached id and the later cases would prove nothing.
 */
package com.dradavex.secondscreen.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheCachedId() throws Exception {
        // The name must match the private static field in DeviceInfo; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test here fails in setup.
        Field cached = DeviceInfo.class.getDeclaredField("sID");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void theIdIsAndroidIdOrForTheKnownBadValueAStoredUuid() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", DeviceInfo.getDeviceId(context));

        forgetTheCachedId();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = DeviceInfo.getDeviceId(context);

        assertNotEquals("9774d56d682e549c", id);
        // Parsing the id and printing it again must give the same text, which holds only for a
        // well-formed UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        assertTrue(installation.exists());
        assertEquals(id, new String(Files.readAllBytes(installation.toPath()), StandardCharsets.UTF_8));
        // A later launch reads the same id back from the file.
        forgetTheCachedId();
        assertEquals(id, DeviceInfo.getDeviceId(context));
    }
}
