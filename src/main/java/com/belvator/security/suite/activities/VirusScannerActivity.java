package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;
import prefs.PrefsManager;
import app.scanner.ui.ScanProgressFragment;
import app.scanner.ui.ScanResultFragment;
import app.scanner.ui.ScannerResultFragment;
import app.scanner.ui.ScannerStartFragment;
import app.util.DeviceUtils;
import app.util.Logger;
import scanner.ScanManager;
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

public class VirusScannerActivity extends BaseDrawerActivity implements ScannerStartFragment.StartListener, ScanProgressFragment.ScanListener, ScanResultFragment.ScanResultListener, ScannerResultFragment.ResultListener {

FragmentManager fragmentManager;
private final Logger logger = Logger.getLogger("(MSS)" + VirusScannerActivity.class.getSimpleName());
private ScanManager scanManager;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setHomeButtonEnabled(true);
    setTitle(R.string.virus_scanner_label);
    View contentView = inflater.inflate(R.layout.activity_virus_scanner, null, false);
    drawerLayout.addView(contentView, 0);

    scanManager = ScanManager.getInstance();
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    if (this.getIntent().hasExtra("FRAG_NAME_KEY")) {//startup fragment passed inside the Intent
        this.onNewIntent(this.getIntent());
    } else {
        fragmentTransaction.replace(R.id.virus_scanner_container, scanManager.isScanThreadRunning() ? new ScanProgressFragment() : new ScannerStartFragment());
        fragmentTransaction.commit();
    }
}

@Override
protected void onNewIntent(Intent intent) {
    if (intent.hasExtra("FRAG_NAME_KEY")) {
        String notificationFragment = intent.getStringExtra("FRAG_NAME_KEY");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.executePendingTransactions();
        Fragment fragment;
        switch (notificationFragment) {
            case "FRAG_SC_RESULT_CLEAN":
                fragment = new ScanResultFragment();
                fragmentTransaction.replace(R.id.virus_scanner_container, fragment);
                break;
            case "FRAG_SC_RESULT_INFECTED":
                fragment = new ScannerResultFragment();
                fragmentTransaction.replace(R.id.virus_scanner_container, fragment);
                break;
            case "FRAG_SC_PROGRESS":
                fragment = new ScanProgressFragment();
                fragmentTransaction.replace(R.id.virus_scanner_container, fragment);
                break;
        }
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
    Intent intent = new Intent(this, DashboardActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    super.onBackPressed();
}

@Override
public void onStartScan() {
    openScanProgress();
}

@Override
public void onScanStopRequested() {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentManager.executePendingTransactions();
    fragmentTransaction.replace(R.id.virus_scanner_container, new ScannerStartFragment());
    fragmentTransaction.commit();
}

private void openScanProgress() {
    if (!DeviceUtils.isNetworkAvailable(this) && !PrefsManager.getInstance().getBoolean(this, "isscanoffline")) {
        Toast toast = Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        logger.info("no internet connection available");
        return;
    }
    int scanMode = scanManager.getScanMode();
    if (scanMode == 0) {
        return;
    }
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentManager.executePendingTransactions();
    fragmentTransaction.replace(R.id.virus_scanner_container, new ScanProgressFragment());
    fragmentTransaction.commit();
}

@Override
public void showResultFragment(int resultType) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentManager.executePendingTransactions();
    Fragment fragmentToShow;
    switch (resultType) {
        case 1:
            fragmentToShow = new ScannerResultFragment();
            break;
        case 0:
            fragmentToShow = new ScanResultFragment();
            break;
        default:
            return;
    }

    fragmentTransaction.replace(R.id.virus_scanner_container, fragmentToShow);
    fragmentTransaction.commitAllowingStateLoss();
}
}
