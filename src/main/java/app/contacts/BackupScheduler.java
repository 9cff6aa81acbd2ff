/*
 * Keeps the contacts backup running on a daily alarm. scheduleBackup and cancelBackupAlarm build
 * the same PendingIntent, so cancelling removes what scheduling set. When the alarm fires,
 * onReceive checks the setting and the connection, then zips and uploads the contacts on a worker
 * thread.
 */
package app.contacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belvator.security.suite.contacts.ContactManager;
import com.belvator.security.suite.contacts.ContactOpRS;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

/**
 * The automatic contacts backup: a daily alarm to this receiver, which zips the contacts and
 * uploads them as the "Backup now" button does, without a screen.
 */
public class BackupScheduler extends BroadcastReceiver {
    private static final Logger logger = Logger.withTag("(MSS)" + BackupScheduler.class.getSimpleName());

    /**
     * Each call builds the same broadcast with request code 0, so Android returns the same
     * PendingIntent. Rescheduling therefore replaces the old alarm instead of adding one, and
     * cancel matches it.
     */
    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, BackupScheduler.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A backup every day; the first one at once when startNow, else a day from now.
     */
    public static void scheduleBackup(Context context, boolean startNow) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // The time counts from boot and includes sleep. With startNow false the first run comes
        // 86,400,000 ms (one day) from now; with true it comes at once. Inexact repeating lets the
        // system shift each run to batch alarms.
        long firstBackup = SystemClock.elapsedRealtime() + (startNow ? 0 : AlarmManager.INTERVAL_DAY);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstBackup,
                AlarmManager.INTERVAL_DAY, getAlarmIntent(context));
    }

    public static void cancelBackupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getAlarmIntent(context));
        }
    }

    /**
     * Runs only while the auto backup option ("contactBkpState") is on and the phone is online.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context stays valid for the worker thread after onReceive has returned.
        final Context appContext = context.getApplicationContext();
        if (!ApplicationSettings.getInstance().getBoolean(appContext, "contactBkpState", false)
                || !StaticUtils.isPhoneConnected(appContext)) {
            return;
        }
        // goAsync keeps the broadcast alive past onReceive while the thread works. finish in the
        // finally block ends it even if the backup or upload throws.
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                ContactOpRS rs = ContactManager.getInstance().createContactBackupFile(appContext);
                // Only status 1 leads to an upload; any other status is just logged.
                if (rs.getStatus() == 1) {
                    String deviceId = StaticUtils.getDeviceID(appContext);
                    String result = Gateway.uploadContactBackupZipFile(deviceId, rs.getUploadFileName(), rs.getZipFilePath());
                    logger.log("automatic contacts backup: " + result);
                } else {
                    logger.log("automatic contacts backup not made, status " + rs.getStatus());
                }
            } finally {
                pendingResult.finish();
            }
        }).start();
    }
}
