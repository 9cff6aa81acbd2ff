/*
 * Builds localized activity-log messages from string resources and stores each one through
 * ActivityLogController under a category name. Each method picks a category and joins its parts
 * with single spaces. The three setMessageLog overloads differ only in their second parameter, a
 * category String, a lock flag or an action code. A call with an int argument therefore reaches
 * the quarantine version, and a boolean reaches the app lock version.
 */
package com.engine.droid.scanner.utils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.entities.VirusItem;

public class ActivityLogUtils {

    /**
     * For option name N and enabled true, the message is N, a space and the opt_on text, and N is
     * also used as the category.
     */
    public static void saveSwitchOptionLog(int resOptionName, boolean enabled) {
        String switchValue;
        if (enabled) {
            switchValue = BelvatorApp.getAppContext().getString(R.string.opt_on);
        } else {
            switchValue = BelvatorApp.getAppContext().getString(R.string.opt_off);
        }
        String message = BelvatorApp.getAppContext().getString(resOptionName).concat(" ").concat(switchValue);
        setMessageLog(message, BelvatorApp.getAppContext().getString(resOptionName));
    }

    /**
     * The message is the package name, the scanned text and then the clean text for statusCode 0
     * or the infected text for any other code.
     */
    public static void saveScannerResultLog(String packageName, int statusCode) {
        String message;
        String statusString = BelvatorApp.getAppContext().getResources().getString(R.string.installed_app_was_scanned);
        message = packageName.concat(" ").concat(statusString).concat(" ");
        if (statusCode == 0) {
            message = message.concat(BelvatorApp.getAppContext().getResources().getString(R.string.virus_clean));
        } else {
            message = message.concat(BelvatorApp.getAppContext().getResources().getString(R.string.virus_infected));
        }

        String categoryName = BelvatorApp.getAppContext().getResources().getString(R.string.actlog_virus_scanner);
        ActivityLogController.getInstance().addActivityLogItem(categoryName, message);
    }
    /**
     * Both counts are formatted into the activity_log_scanner_result string.
     */
    public static void saveScannerResultLog(int packagesScanned, int packagesInfected) {
        setMessageLog(BelvatorApp.getAppContext().getString(R.string.activity_log_scanner_result, packagesScanned, packagesInfected),
                BelvatorApp.getAppContext().getResources().getString(R.string.actlog_virus_scanner));
    }

    /**
     * Takes the message first and the category second, the reverse of addActivityLogItem's
     * argument order.
     */
    public static void setMessageLog(String message, String catName) {
        ActivityLogController.getInstance().addActivityLogItem(catName, message);
    }


    /**
     * Appends the text of resName after the virus name, under the virus results category.
     */
    public static void saveActionOnItemLog(VirusItem virusItem, int resName) {
        String message = virusItem.get_virus_name().concat(" ").concat(BelvatorApp.getAppContext().getResources().getString(resName));
        String catName = BelvatorApp.getAppContext().getResources().getString(R.string.actlog_virus_results);

        ActivityLogController.getInstance().addActivityLogItem(catName, message);
    }

    /**
     * appName is formatted into actlog_app_locked, then the locked or unlocked text is appended.
     */
    public static void setMessageLog(String appName, boolean isLocked) {
        String appPrefix = BelvatorApp.getAppContext().getResources().getString(R.string.actlog_app_locked, appName);
        String message;
        if (isLocked) {
            message = appPrefix.concat(" ").concat(BelvatorApp.getAppContext().getResources().getString(R.string.actlog_locked));
        } else {
            message = appPrefix.concat(" ").concat(BelvatorApp.getAppContext().getResources().getString(R.string.actlog_unlocked));
        }
        // Lock and unlock entries both go to the app lock category.
        String catName = BelvatorApp.getAppContext().getResources().getString(R.string.actlog_applock);
        ActivityLogController.getInstance().addActivityLogItem(catName, message);
    }

    public static void setMessageLog(String fileName, int actionType) {

        String message;
        // actionType 0 logs an uninstall; every other value logs a restore from quarantine.
        if (actionType == 0) {
            message = fileName.concat(" ").concat(BelvatorApp.getAppContext().getResources().getString(R.string.log_uninstalled_app));
        } else {
            message = fileName.concat(" ").concat(BelvatorApp.getAppContext().getResources().getString(R.string.log_quarantine_restored_app));
        }
        String catName = BelvatorApp.getAppContext().getResources().getString(R.string.actlog_quarantine);
        ActivityLogController.getInstance().addActivityLogItem(catName, message);
    }
}
