/*
 * Robolectric tests of the webcam blocker screen. Device admin state is set on the
 * DevicePolicyManager shadow, and the camera state is read back from that manager. The screen is
 * normally built as Android 9 through openOnAndroid9. Each switch is found inside its included row
 * and toggled with tap. Logged changes are filtered by their title through logged. The second test
 * also builds a screen at the runtime's own version, to check that the camera switch is shut
 * there.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.entities.ActivityLogItem;
import com.belvator.security.suite.receivers.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebCamBlockerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The receiver component is both what the shadow marks as the active admin and what
     * getCameraDisabled is asked about.
     */
    private final ComponentName admin = new ComponentName(context, AdminReceiver.class);
    private final DevicePolicyManager policies = context.getSystemService(DevicePolicyManager.class);

    @Before
    public void signIn() throws Exception {
        // Signing in comes before each test, because the screen and the activity log expect a
        // signed-in user.
        Fixtures.signIn();
    }

    @Test
    public void withDeviceAdminTheSwitchDisablesAndEnablesTheCameraAndLogsIt() {
        // Admin is granted before the screen is built, so the camera switch starts out enabled.
        shadowOf(policies).setActiveAdmin(admin);
        WebCamBlockerActivity screen = openOnAndroid9();
        SwitchCompat camera = switchOf(screen, R.id.activity_web_cam_blocker_func_switch_inc);
        assertTrue(camera.isEnabled());

        // Each tap flips the camera policy: the first disables the camera and the second enables
        // it again.
        tap(camera);
        assertTrue(policies.getCameraDisabled(admin));
        tap(camera);
        assertFalse(policies.getCameraDisabled(admin));

        String label = context.getString(R.string.module_webcam_blocker);
        List<String> logged = logged(label);
        // Exactly two entries carry the webcam blocker title, one with the on label and one with
        // the off label. containsAll accepts them in either order.
        assertEquals(2, logged.size());
        assertTrue(logged.containsAll(List.of(label + " " + context.getString(R.string.opt_on), label + " " + context.getString(R.string.opt_off))));
    }

    @Test
    public void theCameraSwitchWaitsForDeviceAdminAndIsShutFromAndroid10() {
        WebCamBlockerActivity screen = openOnAndroid9();
        SwitchCompat deviceAdmin = switchOf(screen, R.id.activity_web_cam_blocker_admin_switch_inc);
        SwitchCompat camera = switchOf(screen, R.id.activity_web_cam_blocker_func_switch_inc);
        // With no active admin, the camera switch starts out disabled.
        assertFalse(camera.isEnabled());

        tap(deviceAdmin);
        // Tapping the admin switch starts an ACTION_ADD_DEVICE_ADMIN request for a result.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // The camera switch is enabled as soon as the admin switch is ticked, before any result
        // arrives.
        assertTrue(camera.isEnabled());
        // A cancelled result unticks the admin switch and disables the camera switch again.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(deviceAdmin.isChecked());
        assertFalse(camera.isEnabled());

        shadowOf(policies).setActiveAdmin(admin);
        // This screen is built without openOnAndroid9, so onCreate reads the runtime's real
        // version. Even with admin active, the camera switch cannot be clicked and the Android 10
        // note is shown.
        WebCamBlockerActivity onAndroid10 = Robolectric.buildActivity(WebCamBlockerActivity.class).setup().get();
        assertFalse(switchOf(onAndroid10, R.id.activity_web_cam_blocker_func_switch_inc).isClickable());
        assertEquals(View.VISIBLE, onAndroid10.findViewById(R.id.info_webcam_androidQ).getVisibility());
    }

    /** The camera switch works below Android 10 only: the screen is set up as Android 9 would. */
    private static WebCamBlockerActivity openOnAndroid9() {
        // The real version is saved so it can be put back afterwards.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so ReflectionHelpers writes Android 9 (P, 28) into it
        // for the length of the build.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            return Robolectric.buildActivity(WebCamBlockerActivity.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static SwitchCompat switchOf(Activity screen, int row) {
        // Each row is an included layout with its own switch_btn. Searching inside the row returns
        // that row's switch, not the first one on the screen.
        return screen.findViewById(row).findViewById(R.id.switch_btn);
    }

    /** A finger on the switch: it is pressed while it toggles. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        // The press is released after the click, so the next tap starts from an unpressed switch.
        view.setPressed(false);
    }

    private static List<String> logged(String category) {
        List<String> descriptions = new ArrayList<>();
        for (ActivityLogItem item : ActivityLogController.getInstance().getAllActivityLogs()) {
            // Entries are matched by exact title, and only their descriptions are kept, for
            // example the label followed by the on text.
            if (category.equals(item.get_activityLogTitle())) {
                descriptions.add(item.get_description());
            }
        }
        return descriptions;
    }
}
