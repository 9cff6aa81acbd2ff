/*
 * Checks the scan notification in both its stages under Robolectric. While a storage scan runs, a
 * single notification opens VirusScannerActivity on ScannerProgressFragment. Once EICAR has been
 * found, the notification shows the detected text and opens the activity on
 * ScannerResult_Infected_Fragment with one threat listed. Holding ActivityLogController's monitor
 * keeps the scan from finishing, so the progress notification can be tapped first. tap reads the
 * intent a notification would send, and shown reads the fragment in the scanner container.
 */
package com.engine.droid.scanner.notifications;

import static com.belvator.security.suite.Await.until;
import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.waitForScanEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.fragments.virus_scanner.ScannerProgressFragment;
import com.belvator.security.suite.fragments.virus_scanner.ScannerResult_Infected_Fragment;
import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.entities.ScanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsScanTest {

    @Test
    public void theScanNotificationOpensTheScannerOnTheProgressThenOnTheThreats() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        onStorage("Download/eicar.com", EICAR);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ScanConfig storage = new ScanConfig();
        storage.setScanPreferences((byte) 2);
        ActivityController<VirusScannerActivity> scanner;

        // the scan thread waits before logging its result while this monitor is held
        synchronized (ActivityLogController.getInstance()) {
            EngineScanner.getInstance().startScannerTask(storage);
            // Polls until the scan has posted its progress notification, which must be the only
            // one.
            until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
            Intent progress = tap(shadowOf(notifications).getAllNotifications().get(0));
            assertEquals("FRAG_SC_PROGRESS", progress.getStringExtra("FRAG_NAME_KEY"));
            // The activity is built from the progress intent, just as a tap would start it.
            scanner = Robolectric.buildActivity(VirusScannerActivity.class, progress).setup();
            assertTrue(shown(scanner) instanceof ScannerProgressFragment);
        }
        waitForScanEnd();
        // Once the monitor is released the scan logs its result and ends, and the already open
        // activity must switch to the infected result by itself.
        until(() -> shown(scanner) instanceof ScannerResult_Infected_Fragment);

        // the result replaces the progress; a tap opens the scanner on the threats
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification result = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.virus_scanner_viruses_detected), shadowOf(result).getContentText());
        ActivityController<VirusScannerActivity> reopened = Robolectric.buildActivity(VirusScannerActivity.class, tap(result)).setup();
        // The reopened activity must show the infected fragment with one row in its list, for the
        // single EICAR file.
        until(() -> shown(reopened) instanceof ScannerResult_Infected_Fragment
                && ((ListView) reopened.get().findViewById(R.id.list_view_scanner_result)).getCount() == 1);
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Returns the fragment in virus_scanner_container, or null if there is none.
     */
    private static Object shown(ActivityController<VirusScannerActivity> scanner) {
        return scanner.get().getSupportFragmentManager().findFragmentById(R.id.virus_scanner_container);
    }
}
