/*
 * Hosts the virus scanner screens in one container, swapping among the start, progress,
 * clean-result and infected-result fragments. The fragments report back through the listener
 * callbacks implemented here. An incoming intent with a FRAG_NAME_KEY extra can jump straight to a
 * result or progress screen. Without that extra, the first screen depends on whether the scan
 * engine's thread is already running, so reopening the activity mid-scan shows progress.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.fragments.virus_scanner.ScannerProgressFragment;
import com.belvator.security.suite.fragments.virus_scanner.ScannerResult_Clean_Fragment;
import com.belvator.security.suite.fragments.virus_scanner.ScannerResult_Infected_Fragment;
import com.belvator.security.suite.fragments.virus_scanner.ScannerStartFragment;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.utils.Logger;
import com.engine.droid.scanner.engine.EngineScanner;
import com.belvator.security.suite.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class VirusScannerActivity extends BaseDrawerActivity implements ScannerStartFragment.OnFragmentInteractionListener, ScannerProgressFragment.OnFragmentInteractionListener, ScannerResult_Clean_Fragment.OnFragmentInteractionListener, ScannerResult_Infected_Fragment.OnFragmentInteractionListener {

/**
 * Set in onCreate before onNewIntent can be called from it, and used by every transaction below.
 */
FragmentManager fragmentManager;
private final Logger logger = Logger.withTag("(MSS)" + VirusScannerActivity.class.getSimpleName());
private EngineScanner scanManager;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the display on while this activity is visible, so the screen does not time out during
    // a scan.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setHomeButtonEnabled(true);
    setTitle(R.string.virus_scanner_label);
    View contentView = inflater.inflate(R.layout.activity_virus_scanner, null, false);
    // Index 0 makes the scanner content the drawer layout's first child, beneath the views added
    // after it.
    drawerLayout.addView(contentView, 0);

    scanManager = EngineScanner.getInstance();
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // An extra at startup is handled by the same code as later intents; otherwise the engine's
    // running state chooses between the progress and start screens.
    if (this.getIntent().hasExtra("FRAG_NAME_KEY")) {//startup fragment passed inside the Intent
        this.onNewIntent(this.getIntent());
    } else {
        fragmentTransaction.replace(R.id.virus_scanner_container, scanManager.isScannerThreadRunning() ? new ScannerProgressFragment() : new ScannerStartFragment());
        fragmentTransaction.commit();
    }
}

@Override
protected void onNewIntent(Intent intent) {
    if (intent.hasExtra("FRAG_NAME_KEY")) {
        String fragmentName = intent.getStringExtra("FRAG_NAME_KEY");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Runs any queued transaction first, so the replacement below is applied after it.
        fragmentManager.executePendingTransactions();
        Fragment fragment;
        // An unrecognised name leaves the transaction empty, so the current screen stays as it is.
        switch (fragmentName) {
            case "FRAG_SC_RESULT_CLEAN":
                fragment = new ScannerResult_Clean_Fragment();
                fragmentTransaction.replace(R.id.virus_scanner_container, fragment);
                break;
            case "FRAG_SC_RESULT_INFECTED":
                fragment = new ScannerResult_Infected_Fragment();
                fragmentTransaction.replace(R.id.virus_scanner_container, fragment);
                break;
            case "FRAG_SC_PROGRESS":
                fragment = new ScannerProgressFragment();
                fragmentTransaction.replace(R.id.virus_scanner_container, fragment);
                break;
        }
        // Allows the commit after state has been saved, since a new intent can arrive while the
        // activity is in the background.
        fragmentTransaction.commitAllowingStateLoss();
    }
    super.onNewIntent(intent);
}


@Override
public void onStart() {
    super.onStart();
}

@Override
public void onResume() {
    super.onResume();
}

@Override
public void onStop() {
    super.onStop();
}

@Override
public void onBackPressed() {
    // Back returns to the dashboard, clearing the activities above it, rather than to whatever
    // launched the scanner.
    Intent intent = new Intent(this, DashboardActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    super.onBackPressed();
}

@Override
public void onBtnStartScanPressed() {
    openScanProgress();
}

@Override
public void onStopScanner() {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentManager.executePendingTransactions();
    fragmentTransaction.replace(R.id.virus_scanner_container, new ScannerStartFragment());
    fragmentTransaction.commit();
}

private void openScanProgress() {
    // A scan needs a network connection unless the offline scan setting is on; without either, a
    // centered toast is shown and the current screen stays.
    if (!StaticUtils.isPhoneConnected(this) && !ApplicationSettings.getInstance().getBoolean(this, "isscanoffline")) {
        Toast toast = Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        logger.log("no internet connection available");
        return;
    }
    int scanMode = scanManager.getScanPreferences();
    // A scan preference of 0 also leaves the screen unchanged, without any message.
    if (scanMode == 0) {
        return;
    }
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentManager.executePendingTransactions();
    fragmentTransaction.replace(R.id.virus_scanner_container, new ScannerProgressFragment());
    fragmentTransaction.commit();
}

@Override
public void onScannerFinished(int resultType) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    Fragment fragmentToShow;
    // Result code 1 shows the infected screen and 0 the clean one; any other value returns without
    // touching the current screen.
    switch (resultType) {
        case 1:
            fragmentToShow = new ScannerResult_Infected_Fragment();
            break;
        case 0:
            fragmentToShow = new ScannerResult_Clean_Fragment();
            break;
        default:
            return;
    }

    fragmentTransaction.replace(R.id.virus_scanner_container, fragmentToShow);
    // State loss is tolerated because the scan can finish while the activity is stopped.
    fragmentTransaction.commitAllowingStateLoss();
}

@Override
public void onFragmentInteraction() {
}
}
