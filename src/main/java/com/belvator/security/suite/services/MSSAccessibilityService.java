package com.belvator.security.suite.services;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import com.belvator.security.suite.activities.NewAppLockNotificationActivity;
import com.belvator.security.suite.gateway.UploadPhotoTakingHandler;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.storage.PackagePinStore;

/**
 * The app's accessibility service. It watches which app comes to the front and puts the lock
 * screen over a locked one, and it takes the anti-theft photos (front camera) that are uploaded
 * to the server.
 */
public class MSSAccessibilityService extends AccessibilityService {
    private final Logger logger = Logger.withTag("(MSS)" + MSSAccessibilityService.class.getSimpleName());

    /**
     * True once the right PIN was typed on the lock screen; it holds until another app comes to
     * the front or the screen turns off.
     */
    public static boolean appUnlocked = false;

    private static MSSAccessibilityService instance;

    private String foregroundPackage;

    /**
     * The running service, or null while it is not enabled.
     */
    public static MSSAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Only window changes count. The app's own windows (the lock screen itself) are skipped, so
     * they neither lock nor reset the unlocked state of the app beneath.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        if (packageName.equals(getPackageName())) {
            return;
        }
        if (!packageName.equals(foregroundPackage)) {
            foregroundPackage = packageName;
            appUnlocked = false;
        }
        if (!appUnlocked && PackagePinStore.getInstance().exists(packageName)) {
            logger.log("locked application in front: " + packageName);
            Intent intent = new Intent(this, NewAppLockNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("lockPackageName", packageName);
            startActivity(intent);
        }
    }

    @Override
    public void onInterrupt() {
        logger.log("accessibility service interrupted");
    }

    /**
     * Takes a picture with the front camera (else the first camera) into a file named after the
     * timestamp and uploads it on a thread. Whatever the camera hands back is written and sent.
     */
    public void takeAndUploadPhoto(String timestamp) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || Camera.getNumberOfCameras() == 0) {
            logger.log("no camera for the photo " + timestamp);
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }

        final File photoFile = new File(getFilesDir(), timestamp + ".jpg");
        try {
            final Camera camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, (data, cam) -> {
                cam.release();
                savePhoto(photoFile, data);
            });
        } catch (Exception e) {
            logger.withCause(e).log("photo not taken");
        }
    }

    private void savePhoto(final File photoFile, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            if (data != null) {
                out.write(data);
            }
        } catch (IOException e) {
            logger.withCause(e).log("photo not saved");
            return;
        }
        final String pid = StaticUtils.getDeviceID(this);
        new Thread(() -> UploadPhotoTakingHandler.getInstance().perform(pid, photoFile.getAbsolutePath())).start();
    }
}
