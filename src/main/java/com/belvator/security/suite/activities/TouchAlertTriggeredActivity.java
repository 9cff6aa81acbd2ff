/*
 * Runs a ten-second countdown alarm screen, started with an ALERT_TYPE extra, which the user can
 * end only with the correct four-digit PIN or, when available, a fingerprint. startAlert sets up
 * the timer, the vibration, the PIN watcher and the fingerprint button. When the countdown ends,
 * onFinish turns on the flashlight, requests a photo, sends a location report and plays a looping
 * alarm at maximum music volume. stopAlert undoes the timer, player, volume, vibration and flash
 * and closes the screen, while onDestroy releases the same resources if the screen goes away
 * without being stopped. savedVolume and countDownTimer are the shared state that tell
 * restoreVolume and onDestroy what is still outstanding.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import app.util.BiometricUtils;
import app.util.LanguageUtils;
import com.belvator.security.suite.R;
import com.belvator.security.suite.antitheft.AntiTheftStatus;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.services.MSSAccessibilityService;
import com.belvator.security.suite.services.TouchAlertService;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;

import org.json.JSONArray;

public class TouchAlertTriggeredActivity extends BaseDrawerActivity {

private final Logger logger = Logger.withTag("(MSS)" + TouchAlertTriggeredActivity.class.getSimpleName());

/**
 * Music stream volume from before the alarm raised it, or -1 when nothing is saved; restoreVolume
 * checks this sentinel and resets it.
 */
private int savedVolume;
/**
 * Non-null while an alert is running; stopAlert clears it so onDestroy can tell whether cleanup is
 * still needed.
 */
private CountDownTimer countDownTimer;
private MediaPlayer alertMediaPlayer;

@Override
public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the base class already sees false while its own onCreate
    // runs.
    checkPin = false;
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_touch_alert_triggered);
    // Nothing is saved until the alarm actually starts playing, so stopping during the countdown
    // leaves the volume untouched.
    savedVolume = -1;
    Intent intent = this.getIntent();
    // Without a non-empty ALERT_TYPE extra the layout is shown, but no timer, vibration or unlock
    // input is set up.
    if (intent != null && intent.hasExtra("ALERT_TYPE")) {
        String type = intent.getStringExtra("ALERT_TYPE");
        if (!TextUtils.isEmpty(type)) {
            startAlert(type);
        }
    }
}

@Override
public void onBackPressed() {
    //intercept onBackPressed to suppress possibility to close this screen by user gesture
}

private void startAlert(String alertType) {
    int alertTypeLabelId;
    // Maps the event that caused the alert to the label shown when the countdown ends; any unknown
    // type falls back to the module name.
    switch (alertType) {
        case "ACTION_POWER_DISCONNECTED":
            alertTypeLabelId = R.string.touch_alert_type_charger;
            break;
        case "ACTION_HEADSET_PLUG":
            alertTypeLabelId = R.string.touch_alert_type_headphones;
            break;
        case "USER_PRESENT":
            alertTypeLabelId = R.string.touch_alert_type_unlock;
            break;
        case "TYPE_PICK_UP":
            alertTypeLabelId = R.string.touch_alert_type_movement;
            break;
        default:
            alertTypeLabelId = R.string.module_touch_alert;
            break;
    }
    // Starts the background service only when the feature is switched on in settings.
    if (TouchAlertActivity.isTouchAlertEnabled(getApplicationContext())) {
        TouchAlertService.start(getApplicationContext());
    }
    //timer
    TextView timerTextView = this.findViewById(R.id.touch_alert_timer);
    // The player is created now but only starts in onFinish, after the countdown.
    alertMediaPlayer = TouchAlertActivity.createRingtonePlayer(this, null);
    ProgressBar timerProgress = this.findViewById(R.id.touch_alert_progress_bar);
    // Counts down ten seconds in 10 ms ticks; the user has this long to enter the PIN before the
    // alarm goes off.
    countDownTimer = new CountDownTimer(10000, 10) {

        public void onTick(long millisUntilFinished) {
            // The bar fills once per second: with 9500 ms left, (10000 - 9500) / 10 = 50, and at
            // 9000 ms left it wraps to 1000 / 10 % 100 = 0.
            int progress = (int) ((10000 - millisUntilFinished) / 10 % 100);
            timerProgress.setProgress(progress);
            // Adding one makes the display run from 10 down to 1 instead of 9 down to 0; for
            // example, 9500 ms left gives 9 + 1 = 10 and 500 ms gives 0 + 1 = 1.
            int secondsUntilFinished = Math.toIntExact(millisUntilFinished / 1000) + 1;
            timerTextView.setText(String.valueOf(secondsUntilFinished));
        }

        public void onFinish() {
            // Replaces the countdown digits with the text naming what triggered the alert.
            timerTextView.setText(alertTypeLabelId);
            timerProgress.setVisibility(View.INVISIBLE);
            setFlashlight(true);
            sendAlertTimestamp();
            sendLocationReport();
            try {
                // Runs last, so a playback failure cannot prevent the flashlight, photo and
                // location report above.
                playAlarm(alertMediaPlayer);
            } catch (IOException e) {
                // alarm playback failure is ignored
            }
        }
    };
    countDownTimer.start();

    //vibrator will work on all android versions
    final Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Vibrates for five seconds while the countdown runs.
        vib.vibrate(VibrationEffect.createOneShot(5000, VibrationEffect.DEFAULT_AMPLITUDE));
    } else {
        //deprecated in API 26
        vib.vibrate(5000);
    }

    //pin entry function
    final EditText editText = this.findViewById(R.id.touch_alert_pin_input);
    editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing to do
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, but only a trimmed entry of exactly four characters is compared.
            String enteredPin = editText.getText().toString().trim();
            if (enteredPin.length() == 4) {
                //validate pin
                String savedPassword = ApplicationSettings.getInstance().get(getApplicationContext(), "password");
                // Matches only if the saved password setting holds the MD5 digest of the entered
                // PIN.
                if (StaticUtils.md5(enteredPin).equals(savedPassword)) {
                    stopAlert(countDownTimer, alertMediaPlayer, vib);
                }
            }
        }

    });
    //simulate a click on the PIN field
    editText.callOnClick();

    //Fingerprint button visibility
    ImageButton fingerprintButton = findViewById(R.id.touch_alert_fingerprint);
    if (BiometricUtils.isFingerprintAvailable(this)) {
        fingerprintButton.setVisibility(View.VISIBLE);
        // The button appears only when a fingerprint can be used; a successful scan stops the
        // alert just like a correct PIN.
        fingerprintButton.setOnClickListener(v -> showBiometricPrompt(countDownTimer, alertMediaPlayer, vib, v));
    } else {
        fingerprintButton.setVisibility(View.GONE);
    }
}

private void playAlarm(MediaPlayer alarm) throws IOException {
    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // On API 26 and later the alarm first requests audio focus with alarm usage, without
        // accepting a delayed grant.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes).setAcceptsDelayedFocusGain(false).build();
        audioManager.requestAudioFocus(audioFocusRequest);
    }
    //volume
    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    //play/loop alarm
    alarm.setOnCompletionListener(MediaPlayer::start);
    if (!alarm.isPlaying()) {
        alarm.start();
    }
}

private void stopAlert(CountDownTimer countDownTimer, MediaPlayer alertMediaPlayer, Vibrator vib) {
    // Cancels the countdown first, so onFinish cannot start the alarm after the user has already
    // unlocked.
    countDownTimer.cancel();
    alertMediaPlayer.stop();
    alertMediaPlayer.release();
    restoreVolume();
    this.countDownTimer = null;//already released, so onDestroy has nothing left to release
    vib.cancel();
    //deactivate flash
    setFlashlight(false);
    // Closing the screen here is how a correct PIN or fingerprint ends the alert, because the back
    // gesture does nothing.
    finish();
}

@Override
public void onDestroy() {
    //a screen destroyed before the alert is stopped (e.g. recreated) releases its alert; a new one starts its own
    if (countDownTimer != null) {
        countDownTimer.cancel();
        alertMediaPlayer.release();
        restoreVolume();
    }
    super.onDestroy();
}

private void restoreVolume() {
    if (savedVolume != -1) {//only restore a previously saved volume
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        savedVolume = -1;
    }
}

private void setFlashlight(boolean isActive) {
    // The torch is switched only when the device has a flash, the API level is 23 or higher, and
    // the flash option is enabled for this feature; otherwise the call does nothing.
    if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && TouchAlertActivity.isFlashEnabled(getApplicationContext())) {
            CameraManager camManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first camera the system lists as the torch camera.
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, isActive);
            } catch (CameraAccessException failedFlashlight) {
                //flashlight not available, ignored
            }
        }
    }
}

private void showBiometricPrompt(CountDownTimer timer, MediaPlayer mediaPlayer, Vibrator vibrator, View view) {
    BiometricUtils.authenticate(this, new BiometricPrompt.AuthenticationCallback() {
        // Only a successful authentication ends the alert; errors and failed attempts keep the
        // default handling and leave the alarm running.
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            logger.log("BiometricUtils - valid biometric, close touch alert");
            stopAlert(timer, mediaPlayer, vibrator);
        }
    });
}

private void sendLocationReport() {
    // A report is sent only when email alerts are enabled, a recipient address is set and a
    // location can be read; otherwise nothing happens.
    if (TouchAlertActivity.isEmailEnabled(getApplicationContext()) && !TextUtils.isEmpty(TouchAlertActivity.getSelectedEmail(getApplicationContext()))) {
        Pair<String, String> coordinates = AntiTheftStatus.getLocation(this);
        if (coordinates != null) {
            JSONArray emails = new JSONArray();
            emails.put(TouchAlertActivity.getSelectedEmail(getApplicationContext()));
            // The parameters are, in order, the device ID, the saved login, the two coordinate
            // values, a JSON array holding the single selected address, and the current language
            // code.
            final String[] params = new String[]{
                    StaticUtils.getDeviceID(getApplicationContext()),
                    ApplicationSettings.getInstance().get(getApplicationContext(), "login"),
                    coordinates.first,
                    coordinates.second,
                    emails.toString(),
                    LanguageUtils.getCurrentLocale().getLanguage()
            };
            // The gateway call runs on a new thread so the network request stays off the main
            // thread.
            new Thread(() -> sendDeviceInfo(params)).start();
        }
    }
}

private static void sendDeviceInfo(String[] params) {
    Gateway.reportTouchAlert(params);
}

private void sendAlertTimestamp() {
    // A photo is requested only when the photo option and the accessibility service are both
    // enabled and a running service instance exists.
    if (TouchAlertActivity.isPhotoEnabled(getApplicationContext()) && StaticUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
        if (MSSAccessibilityService.getInstance() != null) {
            String timestampString = String.valueOf(System.currentTimeMillis());
            // Inserts a dot after the first ten digits of the millisecond clock; for a
            // thirteen-digit value this turns it into seconds with a three-digit fraction.
            timestampString = timestampString.substring(0, 10) + '.' + timestampString.substring(10);
            MSSAccessibilityService.getInstance().takeAndUploadPhoto(timestampString);
        }
    }
}

}
