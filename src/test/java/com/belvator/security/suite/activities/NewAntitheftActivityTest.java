/*
 * Robolectric tests for the anti-theft screen, each starting from Fixtures.signIn. A test flips a
 * feature's SwitchCompat and answers the dialog it raises through click. It then checks the
 * switch, the stored value read through ApplicationSettings or StaticUtils, and the form posted to
 * ANTI_THEFT. Device admin is driven from outside: the shadow DevicePolicyManager is set active,
 * the enable or disable broadcast goes to AdminReceiver, and the activity result is delivered.
 * awaitUpload waits for the "sig_antitheft_data_sent" setting to clear, so each upload can be
 * checked on its own.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.receivers.AdminReceiver;
import com.belvator.security.suite.utils.StaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class NewAntitheftActivityTest {
    /**
     * Path of the form that carries the feature flags; Await.form matches posted forms against it.
     */
    private static final String ANTI_THEFT = "/device/set_anti_theft_details";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The component that the admin request intent must name and that the shadow policy manager
     * marks as active.
     */
    private final ComponentName admin = new ComponentName(context, AdminReceiver.class);
    private final DevicePolicyManager policies = context.getSystemService(DevicePolicyManager.class);

    @Before
    public void signIn() throws Exception {
        Fixtures.signIn();
    }

    @Test
    public void deviceAdminIsTurnedOnThroughTheReceiverAndOffAgain() throws Exception {
        NewAntitheftActivity screen = Robolectric.buildActivity(NewAntitheftActivity.class).setup().get();
        // Lets any upload pending from opening the screen finish before the switches are touched.
        awaitUpload();
        SwitchCompat deviceAdmin = switchOf(screen, R.id.include_device_adm);

        deviceAdmin.performClick();
        // Confirming the dialog raised by the switch leads to the ACTION_ADD_DEVICE_ADMIN request
        // checked next.
        click(R.id.btn_confirm);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // the system adds the admin, tells the receiver and returns to the screen
        shadowOf(policies).setActiveAdmin(admin);
        // The admin is made active before the broadcast, so the receiver sees it as active when it
        // runs.
        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Idling runs what the broadcast and the result queued before the switch and the setting
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deviceAdmin.isChecked());
        assertTrue(ApplicationSettings.getInstance().getBoolean(context, "deviceAdmin"));
        // Waits for a form on ANTI_THEFT that contains the devadmin flag set to true.
        Await.form(ANTI_THEFT, "\"devadmin\": true");

        switchOf(screen, R.id.include_remote_wipe).performClick();
        // With device admin active, remote wipe turns on at once, whereas without it the switch
        // raises a dialog.
        assertTrue(StaticUtils.getRemoteWipe(context));

        deviceAdmin.performClick();
        click(R.id.btn_confirm);
        // Confirming the turn-off already removes the admin in the policy manager, before the
        // disable broadcast arrives.
        assertFalse(policies.isAdminActive(admin));
        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deviceAdmin.isChecked());
        assertFalse(ApplicationSettings.getInstance().getBoolean(context, "deviceAdmin"));
        // Disabling device admin also turns remote wipe off, both the switch and the stored flag.
        assertFalse(switchOf(screen, R.id.include_remote_wipe).isChecked());
        assertFalse(StaticUtils.getRemoteWipe(context));
    }

    @Test
    public void eachFeatureStaysOffWithoutWhatItNeeds() {
        // Overlays stay denied, so remote lock cannot get the permission it asks for first.
        ShadowSettings.setCanDrawOverlays(false);
        NewAntitheftActivity screen = Robolectric.buildActivity(NewAntitheftActivity.class).setup().get();

        // remote wipe asks for device admin, remote lock first for the overlay permission
        for (int row : new int[]{R.id.include_remote_wipe, R.id.include_remote_lock}) {
            switchOf(screen, row).performClick();
            // Cancelling the raised dialog must leave the switch off.
            click(R.id.btn_cancel);
            assertFalse(switchOf(screen, row).isChecked());
        }
        assertFalse(StaticUtils.getRemoteWipe(context));
        assertFalse(StaticUtils.getRemoteLock(context));

        // geolocation asks for background location
        switchOf(screen, R.id.include_geolocation).performClick();
        // The geolocation question uses a different dialog layout, so its cancel button has the id
        // genericDialogBtnCancel instead of btn_cancel.
        click(R.id.genericDialogBtnCancel);
        assertFalse(switchOf(screen, R.id.include_geolocation).isChecked());
        assertFalse(StaticUtils.getGeoLocation(context));

        // photo taking and mic capture ask for the accessibility service
        for (int row : new int[]{R.id.include_photo_taking, R.id.include_mic_capture}) {
            switchOf(screen, row).performClick();
            click(R.id.btn_cancel);
            assertFalse(switchOf(screen, row).isChecked());
        }
        assertFalse(StaticUtils.isPhotoTakingEnabled(context));
        // After every refusal the count of active anti-theft modules stays at zero.
        assertEquals(0, StaticUtils.getNumberOfActiveAntitheftModules());
    }

    @Test
    public void withWhatTheyNeedTheFeaturesAreStoredAndSent() throws Exception {
        // Each prerequisite is granted before the screen is built, so every switch can turn on
        // without a dialog.
        shadowOf(policies).setActiveAdmin(admin);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Fixtures.enableAccessibilityService(context);
        NewAntitheftActivity screen = Robolectric.buildActivity(NewAntitheftActivity.class).setup().get();
        awaitUpload();

        // each switch, and what the server is sent when it is turned on
        Object[][] rows = {{R.id.include_geolocation, "\"remgeoloc\": true"}, {R.id.include_remote_wipe, "\"remwipe\": true"},
                {R.id.include_remote_lock, "\"remlock\": true"}, {R.id.include_photo_taking, "\"photo_taking\": true"},
                {R.id.include_mic_capture, "\"mic_capture\": true"}};
        for (Object[] row : rows) {
            SwitchCompat feature = switchOf(screen, (int) row[0]);
            feature.performClick();
            assertTrue(feature.isChecked());
            Await.form(ANTI_THEFT, (String) row[1]);
            // Waiting for the upload mark to clear before the next switch keeps the next
            // Await.form from matching this switch's upload.
            awaitUpload();
        }
        // The expected count is six, though five switches are clicked in the loop.
        assertEquals(6, StaticUtils.getNumberOfActiveAntitheftModules());
    }

    /**
     * Each feature row is an included layout whose switch has the shared id switch_btn, so the
     * lookup has to start from the row view.
     */
    private static SwitchCompat switchOf(Activity screen, int row) {
        return screen.findViewById(row).findViewById(R.id.switch_btn);
    }

    /**
     * Clicks a button on the most recent dialog, then idles the main looper so the click's effects
     * land before the caller asserts.
     */
    private static void click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the pending anti-theft settings were uploaded (AntiTheftHelperTask clears the mark). */
    private void awaitUpload() throws Exception {
        // Null means the mark was cleared; until then the upload is still pending.
        Await.until(() -> ApplicationSettings.getInstance().get(context, "sig_antitheft_data_sent") == null);
    }
}
