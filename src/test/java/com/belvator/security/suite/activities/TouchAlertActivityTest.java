/*
 * Checks the touch alert screen. Without an app PIN, the main switch stays off and sends the user
 * to create one. With a PIN, each switch, the e-mail address dialog and the ringtone choice are
 * stored in settings and read back through TouchAlertActivity's static getters. Turning the main
 * switch on also starts TouchAlertService. The ringtone part covers a built-in tone with its play
 * and pause preview and a tone returned by the system picker.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.services.TouchAlertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TouchAlertActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        Fixtures.signIn();
    }

    @Test
    public void withoutAnAppPinTheSwitchAsksForOne() {
        // Setting pinCreated to false gives the state in which the switch must refuse to turn on.
        ApplicationSettings.getInstance().putBoolean(context, "pinCreated", false);
        TouchAlertActivity screen = Robolectric.buildActivity(TouchAlertActivity.class).setup().get();
        SwitchCompat main = screen.findViewById(R.id.touch_alert_main_switch).findViewById(R.id.switch_btn);

        main.performClick();
        assertFalse(main.isChecked());
        assertFalse(TouchAlertActivity.isTouchAlertEnabled(context));
        // The refusal is shown in the generic dialog, and its OK button starts CreatePinActivity.
        assertEquals(context.getString(R.string.pin_must_be_enabled),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.genericDialogBody)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.genericDialogBtnOk).performClick();
        assertEquals(CreatePinActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSwitchAndEachTriggerAreStoredAndTheMonitorStarts() {
        // Every media source reports a 3000 ms duration, so the ringtone preview can prepare and
        // play under ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Both grants are in place before the screen is built, so its checks see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Fixtures.enableAccessibilityService(context);
        TouchAlertActivity screen = Robolectric.buildActivity(TouchAlertActivity.class).setup().get();

        screen.findViewById(R.id.touch_alert_main_switch).findViewById(R.id.switch_btn).performClick();
        assertTrue(TouchAlertActivity.isTouchAlertEnabled(context));
        // The next started service intent must name TouchAlertService, the monitor started by the
        // main switch.
        Intent monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TouchAlertService.class.getName(), monitor.getComponent().getClassName());

        // Each trigger row starts off, so one click turns it on.
        for (int row : new int[]{R.id.touch_alert_device_movement, R.id.touch_alert_headphones_disconnected,
                R.id.touch_alert_charger_disconnected, R.id.touch_alert_device_unlock}) {
            screen.findViewById(row).findViewById(R.id.switch_btn).performClick();
        }
        assertTrue(TouchAlertActivity.isDevicePickUpEnabled(context));
        assertTrue(TouchAlertActivity.isHeadphonesDisconnectedEnabled(context));
        assertTrue(TouchAlertActivity.isChargerDisconnectedEnabled(context));
        assertTrue(TouchAlertActivity.isDeviceUnlockEnabled(context));

        screen.findViewById(R.id.touch_alert_flash_switch).performClick();
        // Flash starts on, so one click turns it off, while photo starts off and is turned on.
        assertFalse(TouchAlertActivity.isFlashEnabled(context));
        screen.findViewById(R.id.touch_alert_photo_switch).performClick();
        assertTrue(TouchAlertActivity.isPhotoEnabled(context));

        // the e-mail report takes a checked address
        screen.findViewById(R.id.touch_alert_email_switch).performClick();
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        EditText address = emailDialog.findViewById(R.id.email_sms_edit_text);
        address.setText("not an address");
        // The OK button stays disabled while the text is not a valid address.
        assertFalse(emailDialog.findViewById(R.id.genericDialogBtnOk).isEnabled());
        address.setText("friend@example.com");
        emailDialog.findViewById(R.id.genericDialogBtnOk).performClick();
        assertTrue(TouchAlertActivity.isEmailEnabled(context));
        assertEquals("friend@example.com", TouchAlertActivity.getSelectedEmail(context));
        // The chosen address is also shown on the screen under the e-mail switch.
        assertEquals("friend@example.com", ((TextView) screen.findViewById(R.id.touch_alert_email_selected)).getText().toString());

        // a built-in ringtone, with its preview
        ((Spinner) screen.findViewById(R.id.touch_alert_ringtones_spinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 4 is stored as 4 under touchAlertBelvatorRingtone (default 1); the
        // looper idle lets the selection listener run first.
        assertEquals(4, ApplicationSettings.getInstance().getInt(context, "touchAlertBelvatorRingtone", 1));
        ImageView preview = screen.findViewById(R.id.touch_alert_ringtone_play_pause);
        // The preview icon shows pause while playing and play again once stopped.
        preview.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(preview.getDrawable()).getCreatedFromResId());
        preview.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(preview.getDrawable()).getCreatedFromResId());

        // or one picked in the system's ringtone picker
        ((Spinner) screen.findViewById(R.id.touch_alert_ringtones_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The picked URI comes back as RESULT_OK and is stored as a string; the custom name then
        // shows and the preview button hides.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), ApplicationSettings.getInstance().get(context, "touchAlertCustomRingtone"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.touch_alert_custom_ringtone_name).getVisibility());
        assertEquals(View.GONE, preview.getVisibility());
    }
}
