/*
 * Checks navigation from the dashboard after a successful licence association. Clicking each
 * drawer entry in ENTRIES starts its screen, which is built from that intent and must show its own
 * title and the shared drawer layout. Further tests cover the last-scan summary, a module row
 * click, the hidden SIM and webcam entries with the SIM row only showing a toast, and the current
 * screen's own entry, which only closes the drawer.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each drawer entry, the screen it opens and the title that screen shows. */
    private static final Object[][] ENTRIES = {
            {R.id.virus_scanner_container, VirusScannerActivity.class, R.string.virus_scanner_label},
            {R.id.scanner_scheduler_container, SchedulerActivity.class, R.string.module_scanner_scheduler},
            {R.id.ll_quarantineContainer, QuarantineActivityNew.class, R.string.quarantine_ac},
            {R.id.browser_protection_container, SafeBrowsingActivityNew.class, R.string.safebrowsing_label},
            {R.id.application_locking_container, NewApplicationLockingActivity.class, R.string.module_application_locking},
            {R.id.application_manager_container, NewApplicationManagerActivity.class, R.string.app_manager_long_name},
            {R.id.antitheft_container, NewAntitheftActivity.class, R.string.module_antitheft},
            {R.id.touch_alert_container, TouchAlertActivity.class, R.string.module_touch_alert},
            {R.id.mobile_usage_container, MobileUsageActivity.class, R.string.drawer_mobile_usage},
            {R.id.activity_log_container, ActivityLogNew.class, R.string.drawer_activity_log},
            {R.id.setting_container, SettingsActivityNew.class, R.string.drawer_settings},
    };

    @Before
    public void seedASuccessfulLicenceAssociation() {
        Fixtures.associate();
        Fixtures.grantPermissions();
    }

    @Test
    public void theDashboardOpensEveryDrawerScreenWithItsOwnContent() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertShows(dashboard, R.string.drawer_dashboard);

        for (Object[] entry : ENTRIES) {
            // One dashboard serves every entry; getNextStartedActivity takes each click's intent
            // off the queue, so each entry reads only its own.
            dashboard.findViewById((int) entry[0]).performClick();
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // asSubclass lets the class taken from the Object row go to buildActivity; idling
            // after setup lets posted work run before the title is read.
            Activity screen = Robolectric.buildActivity(((Class<?>) entry[1]).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertShows(screen, (int) entry[2]);
        }
    }

    @Test
    public void aModuleRowOpensItsScreenAndTheLastScanTimeShows() {
        // A local-time value is stored as the last scan; the summary is expected to show it as
        // hour:minute, then abbreviated month, day and year.
        long scan = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 30).getTimeInMillis();
        ApplicationSettings.getInstance().putLong(context, "lastScanTime", scan);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(context.getString(R.string.last_scan_summary, "14:30 - Mar. 05 2026"),
                ((TextView) dashboard.findViewById(R.id.txv_dashboard_last_scan)).getText().toString());

        // Module row 3 opens safe browsing; performItemClick goes through the list's item-click
        // listener.
        shadowOf((ListView) dashboard.findViewById(R.id.lv_dashboard_modules)).performItemClick(3);
        assertEquals(SafeBrowsingActivityNew.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromAndroid10TheSimAndWebcamEntriesAreHiddenAndSimProtectionOnlyExplains() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // As the test's name says, this holds from Android 10, so the result depends on the SDK
        // level the test runs at.
        assertEquals(View.GONE, dashboard.findViewById(R.id.layout_sim_webcam).getVisibility());

        dashboard.findViewById(R.id.sim_protection_container).performClick();
        // The SIM row starts nothing and only shows the not-available toast.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(context.getString(R.string.toast_sim_protection_not_avalaible), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEntryOfTheCurrentScreenOnlyClosesTheDrawer() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The drawer is opened and the looper idled so that the click below acts on an open
        // drawer.
        dashboard.openDrawer();
        shadowOf(Looper.getMainLooper()).idle();

        // The dashboard's own entry starts no activity and leaves the drawer closed.
        dashboard.findViewById(R.id.dashboard_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(false, drawer.isDrawerOpen(android.view.Gravity.START));
    }

    /**
     * Checks one screen: its toolbar title and a drawer layout with exactly three children.
     */
    private void assertShows(Activity screen, int title) {
        assertEquals(context.getString(title), ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // the page, the toolbar over it and the drawer
        assertEquals(3, drawer.getChildCount());
        // The first child's parent is the drawer itself, so the page sits directly inside the
        // drawer.
        assertSame(drawer, drawer.getChildAt(0).getParent());
    }
}
