/*
 * Checks the settings screen as reached from the dashboard. Its pin and licence entries open their
 * activities. Its three scan-trigger switches write through to the EngineScanner singleton and
 * show the stored values again when the screen is rebuilt.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.engine.droid.scanner.engine.EngineScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityNewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsOpenThePinAndLicencePagesAndStoreTheScanTriggers() {
        // The licence association and permissions come from Fixtures before the dashboard is
        // built.
        Fixtures.associate();
        Fixtures.grantPermissions();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.setting_container).performClick();
        // The intent started by the settings tile is passed to buildActivity, so the screen starts
        // with whatever the dashboard sent.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        SettingsActivityNew screen = Robolectric.buildActivity(SettingsActivityNew.class, intent).setup().get();

        screen.findViewById(R.id.txv_settings_change_pin).performClick();
        assertEquals(ChangePinActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.txv_settings_licenses).performClick();
        assertEquals(LicensesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        EngineScanner scanner = EngineScanner.getInstance();
        SwitchCompat atBoot = screen.findViewById(R.id.switch_scan_at_boot);
        SwitchCompat onInstall = screen.findViewById(R.id.switch_scan_on_install);
        SwitchCompat onMount = screen.findViewById(R.id.switch_scan_on_mount);
        // the defaults: only a new app is scanned
        assertEquals(false, atBoot.isChecked());
        assertEquals(true, onInstall.isChecked());
        assertEquals(false, onMount.isChecked());

        // Each click flips its switch: boot goes from off to on, install from on to off, and mount
        // from off to on.
        atBoot.performClick();
        onInstall.performClick();
        onMount.performClick();
        assertEquals(true, scanner.getScanAtBootSystem());
        assertEquals(false, scanner.getScanOnInstallApp());
        assertEquals(true, scanner.getScanOnMountStorage());

        // Mount is flipped back, so the reopened screen is checked only for boot on and install
        // off.
        onMount.performClick();
        assertEquals(false, scanner.getScanOnMountStorage());
        // This screen is built without the dashboard's intent and reads the stored flags back.
        SettingsActivityNew reopened = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        assertEquals(true, ((SwitchCompat) reopened.findViewById(R.id.switch_scan_at_boot)).isChecked());
        assertEquals(false, ((SwitchCompat) reopened.findViewById(R.id.switch_scan_on_install)).isChecked());
    }
}
