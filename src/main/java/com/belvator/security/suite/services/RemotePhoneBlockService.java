package com.belvator.security.suite.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

/**
 * Remote lock from Android 7 on: a full-screen window over every app that asks for the PIN sent
 * with the lock command (stored under REMOTE_PIN). The right PIN removes it and ends the lock.
 */
public class RemotePhoneBlockService extends Service {
    public static final String REMOTE_PIN = "remote_pin";

    private final Logger logger = Logger.withTag("(MSS)" + RemotePhoneBlockService.class.getSimpleName());

    private WindowManager windowManager;
    private View overlayView;

    public static void start(Context context) {
        context.startService(new Intent(context, RemotePhoneBlockService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (overlayView != null) {
            return START_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            logger.log("overlay permission missing, device not locked");
            stopSelf();
            return START_NOT_STICKY;
        }
        showLockOverlay();
        return START_STICKY;
    }

    private void showLockOverlay() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayView = LayoutInflater.from(this).inflate(R.layout.remote_phone_block_layout, null);

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE);

        final EditText pinField = overlayView.findViewById(R.id.edit_text_remote_lock_pin);
        Button unlockButton = overlayView.findViewById(R.id.btn_remote_unlock);
        unlockButton.setOnClickListener(v -> onUnlockClicked(pinField));

        windowManager.addView(overlayView, params);
        logger.log("device remotely locked");
    }

    private void onUnlockClicked(EditText pinField) {
        String typedPin = pinField.getText().toString().trim();
        String remotePin = ApplicationSettings.getInstance().get(this, REMOTE_PIN);
        if (remotePin != null && remotePin.equals(typedPin)) {
            removeLockOverlay();
            StaticUtils.setRemoteLockStarted(this, false);
            logger.log("device unlocked");
            stopSelf();
        } else {
            pinField.setText("");
            pinField.setError(getString(R.string.entered_incorrect_pincode));
        }
    }

    private void removeLockOverlay() {
        if (overlayView != null && windowManager != null) {
            windowManager.removeView(overlayView);
        }
        overlayView = null;
    }

    @Override
    public void onDestroy() {
        removeLockOverlay();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
