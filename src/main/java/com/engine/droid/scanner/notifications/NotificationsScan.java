/*
 * A lazily created singleton on the application context; its constructor registers the
 * low-importance channel on Android O and later before anything is posted. Progress posts are
 * throttled by one shared timestamp, and result posts are not. Every notification gets its tap
 * intent from createBuilder, and deleteAllScanNotifications cancels both ids.
 */
package com.engine.droid.scanner.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.events.ScannerProgressEvent;
import com.engine.droid.scanner.utils.VirusScannerUtils;

/**
 * Scan notifications. A full scan's progress and its result share one id, so the result replaces
 * the progress; single-package (install) results use a second id. A tap opens the scanner screen
 * on the matching page.
 */
public class NotificationsScan {
    /**
     * The same id is used to create the channel and to build each notification. On O and later, a
     * notification posted to a channel that does not exist is not shown.
     */
    private static final String CHANNEL_ID = "virus_scanner";
    /**
     * Also the PendingIntent request code, so progress and full-scan results share one tap intent
     * and the later post's extras win.
     */
    private static final int ID_SCAN = 1001;
    private static final int ID_SINGLE_PACKAGE = 1002;
    /*progress is posted per item; the system drops updates above a few per second*/
    private static final long MIN_PROGRESS_INTERVAL_MS = 500;

    private static NotificationsScan instance;

    private final Context context;
    /**
     * Time of the last posted progress notification. Zero lets the first event through, and result
     * posts never reset it.
     */
    private long lastProgressTime = 0;

    private NotificationsScan() {
        context = BelvatorApp.getAppContext();
        // NotificationChannel exists only from API 26; older versions need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.virus_scanner_label), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    public static synchronized NotificationsScan getInstance() {
        if (instance == null) {
            instance = new NotificationsScan();
        }
        return instance;
    }

    public void deleteAllScanNotifications() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(ID_SCAN);
        manager.cancel(ID_SINGLE_PACKAGE);
    }

    /**
     * Shows the step and the count of a full scan, at most every MIN_PROGRESS_INTERVAL_MS, so the
     * result that follows is not dropped. Single-package scans show only their result.
     */
    public void showScanProgressNotification(ScannerProgressEvent event) {
        long now = System.currentTimeMillis();
        // With the last post at 1000 ms, an event at 1300 is dropped (300 < 500), while one at
        // 1600 is posted and becomes the new mark. Single-package events return before the
        // timestamp is touched.
        if (event.isSinglePackage() || now - lastProgressTime < MIN_PROGRESS_INTERVAL_MS) {
            return;
        }
        lastProgressTime = now;
        int status;
        // Action types 1 to 3 map to fixed status texts; any other value, 0 included, gets the
        // cloud-query text.
        switch (event.getActionType()) {
            case 1:
                status = R.string.virus_creating_pkg_list;
                break;
            case 2:
                status = R.string.virus_scan_scanning;
                break;
            case 3:
                status = R.string.virus_analyzing;
                break;
            default:
                status = R.string.virus_asking_cloud;
                break;
        }
        // Ongoing keeps the user from swiping it away during the scan, and only-alert-once keeps
        // repeated updates silent. The determinate bar shows progress out of max.
        NotificationCompat.Builder builder = createBuilder("FRAG_SC_PROGRESS", ID_SCAN)
                .setContentTitle(context.getString(R.string.virus_scanner_label) + " "
                        + VirusScannerUtils.getCurrentProgressStep(event.getActionType()))
                .setContentText(context.getString(status))
                .setProgress(event.getMaxProgress(), event.getProgress(), false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        NotificationManagerCompat.from(context).notify(ID_SCAN, builder.build());
    }

    /**
     * Replaces the progress with the result of a full scan.
     */
    public void displayScanResultNotification(int infected) {
        NotificationCompat.Builder builder;
        // Any positive count selects the infected page; zero or a negative count is shown as
        // clean.
        if (infected > 0) {
            builder = createBuilder("FRAG_SC_RESULT_INFECTED", ID_SCAN)
                    .setContentText(context.getString(R.string.virus_scanner_viruses_detected));
        } else {
            builder = createBuilder("FRAG_SC_RESULT_CLEAN", ID_SCAN)
                    .setContentText(context.getString(R.string.virus_scanner_everything_is_clean));
        }
        // Auto-cancel removes the result once it is tapped. The ongoing flag from progress does
        // not carry over, because a fresh builder replaces that notification.
        builder.setContentTitle(context.getString(R.string.virus_scanner_label)).setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(ID_SCAN, builder.build());
    }

    /**
     * isMalware is 1 when the package was found infected, 0 when it is clean.
     */
    public void displayScanResultForSinglePackage(String packageName, int isMalware) {
        // Any value other than 1 is shown as clean. The message is the package name, the scanned
        // text and the verdict, joined by spaces.
        String message = packageName.concat(" ").concat(context.getString(R.string.installed_app_was_scanned)).concat(" ")
                .concat(context.getString(isMalware == 1 ? R.string.virus_infected : R.string.virus_clean));
        NotificationCompat.Builder builder = createBuilder(isMalware == 1 ? "FRAG_SC_RESULT_INFECTED" : "FRAG_SC_RESULT_CLEAN", ID_SINGLE_PACKAGE)
                .setContentTitle(context.getString(R.string.virus_scanner_label))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(ID_SINGLE_PACKAGE, builder.build());
    }

    /**
     * A builder whose tap opens VirusScannerActivity with FRAG_NAME_KEY set to fragName.
     */
    private NotificationCompat.Builder createBuilder(String fragName, int requestCode) {
        Intent intent = new Intent(context, VirusScannerActivity.class);
        intent.putExtra("FRAG_NAME_KEY", fragName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same request code,
        // so a tap opens the page of the latest post under that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.shield_with_progress_100)
                .setContentIntent(pendingIntent);
    }
}
