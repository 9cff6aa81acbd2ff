/*
 * Feeds JSON command replies to RemoteOperationsUtils.parseRemOperationsResponse under Robolectric
 * and checks what each command does to the device. A lock command starts RemotePhoneBlockService,
 * whose overlay stays until the PIN sent with the command is typed. A wipe command reaches the
 * device policy manager only while the remote wipe setting is on. A location request posts a last
 * known fix to the server. Before each test the user is signed in and AdminReceiver is made the
 * active admin. lastKnownFixes seeds two providers so the choice between fixes can be checked, and
 * lockOverlays finds lock windows by the PIN field they contain.
 */
package com.belvator.security.suite.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.receivers.AdminReceiver;
import com.belvator.security.suite.services.RemotePhoneBlockService;
import com.belvator.security.suite.utils.StaticUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteOperationsUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager counts wipe calls, which the wipe test reads before and after
     * switching remote wipe on.
     */
    private final DevicePolicyManager policies = context.getSystemService(DevicePolicyManager.class);

    @Before
    public void signInWithDeviceAdmin() throws Exception {
        Fixtures.signIn();
        shadowOf(policies).setActiveAdmin(new ComponentName(context, AdminReceiver.class));
    }

    @Test
    public void aLockCommandShowsTheOverlayThatOnlyTheSentPinRemoves() {
        // The remote lock setting, overlay drawing and the accessibility service are all set up
        // before the command is parsed, so the command meets a device ready to show the lock.
        StaticUtils.setRemoteLock(context, true);
        ShadowSettings.setCanDrawOverlays(true);
        Fixtures.enableAccessibilityService(context);

        // The wipe flag is "0", so only the lock path runs, and "4321" becomes the only PIN that
        // clears the overlay.
        RemoteOperationsUtils.getInstance().parseRemOperationsResponse("{\"wipe\":\"0\",\"remotelock\":\"1\",\"pin\":\"4321\"}");
        // The parser only asks for the service to start, so the test takes the intent from the
        // shadow application and runs the service itself below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemotePhoneBlockService.class.getName(), started.getComponent().getClassName());
        assertTrue(StaticUtils.getRemoteLockStarted(context));

        // startCommand(0, 1) delivers the captured intent with flags 0 and start id 1, which is
        // what draws the overlay.
        Robolectric.buildService(RemotePhoneBlockService.class, started).create().startCommand(0, 1);
        List<View> locks = lockOverlays();
        assertEquals(1, locks.size());
        View overlay = locks.get(0);
        EditText pin = overlay.findViewById(R.id.edit_text_remote_lock_pin);

        // A wrong PIN ("1234") keeps the single overlay on screen and puts the incorrect-PIN
        // message on the field as its error.
        pin.setText("1234");
        overlay.findViewById(R.id.btn_remote_unlock).performClick();
        assertEquals(1, lockOverlays().size());
        assertEquals(context.getString(R.string.entered_incorrect_pincode), pin.getError().toString());

        // The sent PIN removes the overlay and also clears the lock-started flag that parsing had
        // set.
        pin.setText("4321");
        overlay.findViewById(R.id.btn_remote_unlock).performClick();
        assertEquals(0, lockOverlays().size());
        assertFalse(StaticUtils.getRemoteLockStarted(context));
    }

    @Test
    public void aWipeCommandWipesOnlyWhileRemoteWipeIsOn() {
        // The same reply is parsed twice below; only the setting changes between the two parses,
        // so the wipe count (0, then 1) depends on the setting and not on the JSON.
        String wipe = "{\"wipe\":\"1\",\"remotelock\":\"0\"}";
        StaticUtils.setRemoteWipe(context, false);
        RemoteOperationsUtils.getInstance().parseRemOperationsResponse(wipe);
        assertEquals(0, shadowOf(policies).getWipeCalledTimes());

        StaticUtils.setRemoteWipe(context, true);
        RemoteOperationsUtils.getInstance().parseRemOperationsResponse(wipe);
        assertEquals(1, shadowOf(policies).getWipeCalledTimes());
    }

    @Test
    public void aLocationRequestSendsTheLastKnownPosition() throws Exception {
        StaticUtils.setGeoLocation(context, true);
        // Fine location permission and the geolocation setting are both given before the fix is
        // seeded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        // The fix is stamped with the current time so that it is recent when the parser reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Unlike "wipe" and "remotelock", "gpslocation" is sent as a number, not a string.
        RemoteOperationsUtils.getInstance().parseRemOperationsResponse("{\"wipe\":\"0\",\"remotelock\":\"0\",\"gpslocation\":1}");

        // Await.form is given the coordinates path and the latitude text; the form it returns is
        // then checked for longitude, account email and device id.
        JSONObject sent = Await.form("/device/send_device_gps_coords", "45.4642");
        assertEquals("9.19", sent.getString("longitude"));
        assertEquals("owner@example.com", sent.getString("email"));
        assertEquals(StaticUtils.getDeviceID(context), sent.getString("pid"));
    }

    @Test
    public void aLocationRequestSendsTheMostAccurateLastKnownPosition() throws Exception {
        // Both providers now hold a fresh fix, so the expected latitude 41.9028 can only come from
        // choosing the 10 m fix over the 2000 m one.
        lastKnownFixes();

        RemoteOperationsUtils.getInstance().parseRemOperationsResponse("{\"wipe\":\"0\",\"remotelock\":\"0\",\"gpslocation\":1}");

        assertEquals("41.9028", Await.request("/device/send_device_gps_coords").getJSONObject("form").getString("latitude"));
    }

    @Test
    public void theAssociationSendsTheMostAccurateLastKnownPositionAndAsksOnlyGpsWhenForced() throws Exception {
        ShadowLocationManager locations = lastKnownFixes();
        // With the network provider also enabled, the assertions below show that the forced call
        // still asks only GPS for updates.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Both flags are true here; the checks that follow expect a GPS location request and none
        // for the network provider.
        GPSUtils.sendCurrentLocation(context, true, true);

        assertEquals("41.9028", Await.request("/device/send_device_gps_coords").getJSONObject("form").getString("latitude"));
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** Location on, and two providers' last known fixes: Rome within 10 m, Milan within 2 km. */
    private ShadowLocationManager lastKnownFixes() {
        StaticUtils.setGeoLocation(context, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        // Each row holds latitude, longitude and accuracy in metres, in the same order as the
        // providers array.
        double[][] fixes = {{41.9028, 12.4964, 10}, {45.4642, 9.19, 2000}};
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(providers[i]);
            fix.setLatitude(fixes[i][0]);
            fix.setLongitude(fixes[i][1]);
            // setAccuracy takes a float, so the double from the shared table is narrowed here.
            fix.setAccuracy((float) fixes[i][2]);
            fix.setTime(System.currentTimeMillis());
            locations.setLastKnownLocation(providers[i], fix);
        }
        return locations;
    }

    /** The windows on screen that ask for the remote lock PIN. */
    private List<View> lockOverlays() {
        // Shadow.extract gives the window manager's shadow, which keeps the views added as
        // windows.
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(WindowManager.class));
        List<View> locks = new ArrayList<>();
        for (View window : windowManager.getViews()) {
            // A window counts as a lock overlay only if its view tree holds the PIN field, so
            // other windows on screen are ignored.
            if (window.findViewById(R.id.edit_text_remote_lock_pin) != null) {
                locks.add(window);
            }
        }
        return locks;
    }
}
