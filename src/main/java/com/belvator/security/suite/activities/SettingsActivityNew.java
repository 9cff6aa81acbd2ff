/*
 * Wires three rows to open the PIN, licence and contacts backup pages. It also binds three
 * switches to the scan-trigger settings of the EngineScanner singleton. Each switch reads its
 * value from the scanner and writes back on every change, so the screen keeps no state of its own.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.R;
import com.engine.droid.scanner.engine.EngineScanner;

/**
 * Settings: the pages for the PIN, the licences and the contacts backup, and the three events that
 * start a scan (device start, app install, storage mounted).
 */
public class SettingsActivityNew extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_settings);
        setTitle(R.string.drawer_settings);

        findViewById(R.id.txv_settings_change_pin).setOnClickListener(
                v -> startActivity(new Intent(this, ChangePinActivity.class)));
        findViewById(R.id.txv_settings_licenses).setOnClickListener(
                v -> startActivity(new Intent(this, LicensesActivity.class)));
        findViewById(R.id.txv_settings_contacts_backup).setOnClickListener(
                v -> startActivity(new Intent(this, ContactsBackupActivity.class)));

        // One scanner instance is captured here and used by all three switch listeners.
        EngineScanner scanner = EngineScanner.getInstance();

        SwitchCompat scanAtBootSwitch = findViewById(R.id.switch_scan_at_boot);
        // The stored value is applied before the listener is attached, so showing it does not
        // write it back.
        scanAtBootSwitch.setChecked(scanner.getScanAtBootSystem());
        // Each toggle is written at once; there is no save step to confirm or undo it.
        scanAtBootSwitch.setOnCheckedChangeListener((button, isChecked) -> scanner.setScanAtBootSystem(isChecked));

        SwitchCompat scanOnInstallSwitch = findViewById(R.id.switch_scan_on_install);
        scanOnInstallSwitch.setChecked(scanner.getScanOnInstallApp());
        scanOnInstallSwitch.setOnCheckedChangeListener((button, isChecked) -> scanner.setScanOnInstallApp(isChecked));

        SwitchCompat scanOnMountSwitch = findViewById(R.id.switch_scan_on_mount);
        scanOnMountSwitch.setChecked(scanner.getScanOnMountStorage());
        scanOnMountSwitch.setOnCheckedChangeListener((button, isChecked) -> scanner.setScanOnMountStorage(isChecked));
    }
}
