/*
 * Exercises the touch alarm from trigger to stop. TouchAlertService, started with switches set in
 * ApplicationSettings, listens for triggers and starts TouchAlertTriggeredActivity with an
 * ALERT_TYPE extra. The activity then sounds the alarm, vibrates, raises the music volume, turns
 * on the torch and reports the location and a photo until the right PIN or the owner's fingerprint
 * stops it. Each test signs in through Fixtures and turns touchAlertEnabled on first. Several
 * tests build the activity directly with ALERT_TYPE USER_PRESENT instead of going through the
 * service. Robolectric's media player shadow needs media info before it can play, so every test
 * that shows the alarm installs a provider of 3000 ms sounds.
 */
package com.belvator.security.suite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.biometrics.BiometricManager;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.PinPrompt;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.TouchAlertTriggeredActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchAlertServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The settings singleton that every test writes its switches into before the service or the
     * activity reads them.
     */
    private final ApplicationSettings settings = ApplicationSettings.getInstance();

    /**
     * Signs in first because the report posted by the alarm is expected to carry the signed-in
     * account's email.
     */
    @Before
    public void signInWithTouchAlertOn() throws Exception {
        Fixtures.signIn();
        settings.putBoolean(context, "touchAlertEnabled", true);
    }

    @Test
    public void anUnpluggedChargerSoundsTheAlarmThatOnlyTheRightPinStops() throws Exception {
        // The charger trigger, the photo and the email report are switched on; the recipient set
        // on the next lines is the value Await.form later looks for.
        settings.putBoolean(context, "touchAlertChargerDisconnected", true);
        settings.putBoolean(context, "touchAlertPhoto", true);
        settings.putBoolean(context, "touchAlertEmail", true);
        settings.put(context, "touchAlertEmailSelected", "friend@example.com");
        // Each media source plays 3000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Location and camera permissions are granted so the location report and the photo can
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9028);
        fix.setLongitude(12.4964);
        // The last known GPS fix is what the report must carry; the latitude comes back as the
        // string "41.9028".
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The flash feature and camera "0" in CameraManager let the torch be switched; the
        // front-facing camera info at index 0 serves the photo.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = context.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        connectAccessibilityService();
        AudioManager audio = context.getSystemService(AudioManager.class);
        // A music volume of 3 is the baseline that the alarm must raise to the maximum and restore
        // when stopped.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(TouchAlertService.class).create().startCommand(0, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // The broadcast reaches receivers through the main looper, so it is idled before looking
        // for the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchAlertTriggeredActivity.class.getName(), alarm.getComponent().getClassName());

        // The PIN is set before the screen is built; Fixtures.PIN is the value typed at the end.
        Fixtures.lockWithPin();
        TouchAlertTriggeredActivity screen = Robolectric.buildActivity(TouchAlertTriggeredActivity.class, alarm).setup().get();
        // The alarm screen takes the PIN in its own field, so no PinPrompt may be showing.
        assertNull(PinPrompt.showing());
        assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
        // After 11 simulated seconds the touch_alert_timer view must show the charger trigger's
        // label, the torch must be on and the music volume at its maximum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(context.getString(R.string.touch_alert_type_charger),
                ((TextView) screen.findViewById(R.id.touch_alert_timer)).getText().toString());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Await.form is given the endpoint and a value expected in the form, here the recipient;
        // the returned report also holds the latitude and the account email.
        JSONObject report = Await.form("/device/touch_alert", "friend@example.com");
        assertEquals("41.9028", report.getString("latitude"));
        assertEquals("owner@example.com", report.getString("email"));
        Await.form("/files/upload", "photo");

        EditText pin = screen.findViewById(R.id.touch_alert_pin_input);
        // The PIN field reacts to the typed text alone, with no button: a wrong value keeps the
        // screen open, the right one finishes it, turns the torch off and puts the volume back to
        // 3.
        pin.setText("9999");
        assertFalse(screen.isFinishing());
        pin.setText(Fixtures.PIN);
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theOwnersFingerprintAlsoStopsTheAlarm() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // With authentication reported as possible, the fingerprint button can open a biometric
        // prompt.
        ShadowBiometricManager biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        TouchAlertTriggeredActivity screen = Robolectric.buildActivity(TouchAlertTriggeredActivity.class,
                new Intent(context, TouchAlertTriggeredActivity.class).putExtra("ALERT_TYPE", "USER_PRESENT")).setup().get();

        // The looper is idled after the click and again after the successful authentication, so
        // the prompt is shown before the callback and the callback's work runs before the finish
        // check.
        screen.findViewById(R.id.touch_alert_fingerprint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCustomRingtoneThatCannotBeOpenedStillSoundsTheAlarm() throws Exception {
        // Players are collected before the activity is built, so every player it creates lands in
        // the list.
        List<ShadowMediaPlayer> players = alarmPlayers();
        Uri deleted = Uri.parse("content://media/external/audio/media/404");
        settings.put(context, "touchAlertCustomRingtone", deleted.toString());
        // Opening the removed content URI throws an IOException, so the custom ringtone cannot
        // play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, deleted), new IOException("no such file"));
        TouchAlertTriggeredActivity screen = Robolectric.buildActivity(TouchAlertTriggeredActivity.class,
                new Intent(context, TouchAlertTriggeredActivity.class).putExtra("ALERT_TYPE", "USER_PRESENT")).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The most recently created player must be started, so a sound still plays after the
        // custom ringtone failed.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        ((EditText) screen.findViewById(R.id.touch_alert_pin_input)).setText(Fixtures.PIN);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAlarmScreenClosedBeforeTheAlarmStopsReleasesIt() {
        // Players and a volume of 3 are set before the screen exists, to check afterwards that
        // closing it released the player and left the volume as it was.
        List<ShadowMediaPlayer> players = alarmPlayers();
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<TouchAlertTriggeredActivity> screen = Robolectric.buildActivity(TouchAlertTriggeredActivity.class,
                new Intent(context, TouchAlertTriggeredActivity.class).putExtra("ALERT_TYPE", "USER_PRESENT")).setup();

        // The screen is destroyed before the 11 seconds pass; afterwards the volume must still be
        // 3 and the first player in END, the state after release.
        screen.pause().stop().destroy(); // e.g. recreated on rotation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void onlyTheTriggersSwitchedOnStartTheAlarm() {
        // Only the pick-up switch is on here; the charger switch is not set.
        settings.putBoolean(context, "touchAlertDevicePickUp", true);
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Robolectric.buildService(TouchAlertService.class).create().startCommand(0, 1);

        // A charger unplug, a user-present broadcast, a headset unplug and a reading with gravity
        // only on the z axis must all start nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A second reading with a different direction counts as a pick-up; the sensor event
        // reaches the listeners directly, so the start is checked without idling the looper and
        // carries ALERT_TYPE TYPE_PICK_UP.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{4f, 2f, 7f}).build());
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TouchAlertTriggeredActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("TYPE_PICK_UP", alarm.getStringExtra("ALERT_TYPE"));
    }

    /** The media players created from now on, each playing 3 s of sound. */
    private static List<ShadowMediaPlayer> alarmPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The system turns the app's accessibility service on and connects it. */
    private void connectAccessibilityService() {
        Fixtures.enableAccessibilityService(context);
        MSSAccessibilityService service = Robolectric.buildService(MSSAccessibilityService.class).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
    }
}
