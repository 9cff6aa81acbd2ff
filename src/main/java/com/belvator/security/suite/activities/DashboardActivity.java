package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.adapters.DashboardMenuListAdapter;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.engine.droid.scanner.engine.EngineScanner;

import java.util.ArrayList;

/**
 * The launcher and hub: the module list, whose rows open the screen of the drawer entry of the
 * same name, and the last scan time. Without an account token (log_token) the user is sent into
 * the first-run wizard instead. It asks for the app's runtime permissions.
 */
public class DashboardActivity extends BaseDrawerActivity {

    // Drawer entries listed as modules, with their names; the last two are shown below API 29 only,
    // as in the drawer.
    private static final int[] MODULE_CONTAINERS = {R.id.virus_scanner_container, R.id.scanner_scheduler_container,
            R.id.ll_quarantineContainer, R.id.browser_protection_container, R.id.application_locking_container,
            R.id.application_manager_container, R.id.antitheft_container, R.id.touch_alert_container,
            R.id.mobile_usage_container, R.id.activity_log_container, R.id.sim_protection_container,
            R.id.webcam_blocker_container};
    private static final int[] MODULE_NAMES = {R.string.drawer_virus_scanner, R.string.drawer_scanner_scheduler,
            R.string.drawer_quarantine, R.string.drawer_safe_browsing, R.string.drawer_application_locking,
            R.string.drawer_application_manager, R.string.drawer_antitheft, R.string.drawer_touch_alert,
            R.string.drawer_mobile_usage, R.string.drawer_activity_log, R.string.drawer_sim_protection,
            R.string.drawer_webcam_blocker};
    private static final int SIM_WEBCAM_MODULES = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(ApplicationSettings.getInstance().get(this, "log_token"))) {
            // no account with a licence yet: the first-run wizard starts with the language
            Intent intent = new Intent(this, ChooseLanguageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentLayout(R.layout.activity_dashboard);
        setTitle(R.string.drawer_dashboard);
        setupModuleList();

        BaseDrawerActivity.requestPermissions(this);
    }

    private void setupModuleList() {
        int count = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? MODULE_CONTAINERS.length : MODULE_CONTAINERS.length - SIM_WEBCAM_MODULES;
        ArrayList<String> modules = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            modules.add(getString(MODULE_NAMES[i]));
        }

        ListView moduleList = findViewById(R.id.lv_dashboard_modules);
        moduleList.setAdapter(new DashboardMenuListAdapter(this, R.layout.dashmenu_lv_item, modules));
        moduleList.setOnItemClickListener((parent, view, position, id) ->
                onClick(findViewById(MODULE_CONTAINERS[position])));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.txv_dashboard_last_scan))
                .setText(EngineScanner.getInstance().getLastScanTime(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showSetupIncompleteDialog();
                    return;
                }
            }
        }
    }
}
