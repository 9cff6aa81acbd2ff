package com.engine.droid.scanner.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvator.security.suite.controller.ScheduledItemController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.Logger;
import com.engine.droid.scanner.entities.ScanConfig;
import com.engine.droid.scanner.schedule.ScheduleHandler;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;

/**
 * Starts the scans nobody taps for: the weekly schedule's alarm, a newly installed app (that package
 * only), device boot and mounted storage, each when its setting is on. On boot it also sets the
 * schedule alarms again, since alarms do not survive a restart.
 */
public class EngineScannerReceiver extends BroadcastReceiver {
    private final Logger logger = Logger.withTag("(MSS)" + EngineScannerReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        EngineScanner engineScanner = EngineScanner.getInstance();
        ScanConfig config = new ScanConfig();

        switch (action) {
            case "INTENT_ALARM_RECEIVER":
                // ID_ALARM is the schedule's row id; a deleted schedule does not scan.
                if (!ApplicationSettings.getInstance().getBoolean(context, "schedulerEnabled", false)
                        || !ScheduledItemController.getInstance().isItemScheduled(intent.getIntExtra("ID_ALARM", -1))) {
                    return;
                }
                config.setScanPreferences(engineScanner.getScanPreferences());
                break;

            case Intent.ACTION_PACKAGE_ADDED:
                if (!engineScanner.getScanOnInstallApp() || intent.getData() == null) {
                    return;
                }
                config.setSinglePackage(true);
                config.setSinglePackageName(intent.getData().getSchemeSpecificPart());
                break;

            case Intent.ACTION_BOOT_COMPLETED:
                for (ScheduledItem item : ScheduledItemController.getInstance().getItems(1)) {
                    ScheduleHandler.setUpAlarms(item);
                }
                if (!engineScanner.getScanAtBootSystem()) {
                    return;
                }
                config.setScanPreferences(engineScanner.getScanPreferences());
                break;

            case Intent.ACTION_MEDIA_MOUNTED:
                if (!engineScanner.getScanOnMountStorage()) {
                    return;
                }
                // 2 = storage only
                config.setScanPreferences((byte) 2);
                break;

            default:
                return;
        }

        // 0 means neither apps nor storage is selected.
        if (!config.isSinglePackage() && config.getScanPreferences() == 0) {
            return;
        }
        logger.log("scan started by " + action);
        engineScanner.startScannerTask(config);
    }
}
