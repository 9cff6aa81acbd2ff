/*
 * Drives the intruder-photo path. With photo taking on, camera permission granted, one front
 * camera registered and the accessibility service connected, a failed-password broadcast to
 * AdminReceiver should upload a photo to "/files/upload" and then delete the local file.
 */
package com.belvator.security.suite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.receivers.AdminReceiver;
import com.belvator.security.suite.utils.StaticUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MSSAccessibilityServicePhotoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        Fixtures.signIn();
    }

    @Test
    public void aWrongScreenUnlockTakesAPhotoThatReachesTheServerAndLeavesTheDevice() throws Exception {
        StaticUtils.setPhotoTakingEnabled(context, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A single camera with id 0 is registered, facing front.
        ShadowCamera.addCameraInfo(0, front);
        MSSAccessibilityService service = Robolectric.buildService(MSSAccessibilityService.class).create().get();
        // create() runs only onCreate; onServiceConnected is protected, so it is called by
        // reflection to finish setting up the service.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");

        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED)
                .setComponent(new ComponentName(context, AdminReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject upload = Await.request("/files/upload");
        assertEquals("photo", upload.getJSONObject("form").getString("file_type"));
        assertEquals(StaticUtils.getDeviceID(context), upload.getJSONObject("form").getString("pid"));
        String photo = upload.getJSONArray("files").getJSONObject(0).getString("filename");
        // The uploaded name must be ten digits, a dot, three digits and ".jpg"; the name is passed
        // as the assertion message so it appears if the match fails.
        assertTrue(photo, photo.matches("\\d{10}\\.\\d{3}\\.jpg"));
        File local = new File(context.getFilesDir(), photo);
        // The deletion can happen after the upload returns, so the test polls up to 50 times at
        // 100 ms, about 5 seconds, before asserting.
        for (int i = 0; i < 50 && local.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(local.exists());
    }
}
