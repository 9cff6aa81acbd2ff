package com.belvator.security.suite;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.database.DroidOpenHelper;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.engine.EngineScannerReceiver;

import org.acra.annotation.ReportsCrashes;

import app.util.PinSession;

/**
 * The application: holds the static app context, opens the database for the controllers and
 * starts crash reporting, the network ping and the scan of newly installed apps before any screen runs.
 */
@ReportsCrashes(formUri = "")
public class BelvatorApp extends Application {
    private static BelvatorApp instance;

    public static BelvatorApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DroidOpenHelper.init(this);
        DbProvider.contentResolver = getContentResolver();
        // the PIN of a session is kept in memory only, so a new process starts without a session
        PinSession.clearSession(this);
        StaticUtils.initACRAReporter(this);
        StaticUtils.initNetworkPing(this);
        StaticUtils.initMICCapture(this);
        // from Android 8 a receiver declared only in the manifest gets no PACKAGE_ADDED of other apps;
        // before that the manifest one gets it, and a second receiver would scan the app twice
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            installs.addDataScheme("package");
            registerReceiver(new EngineScannerReceiver(), installs);
        }
    }
}
