/*
 * Drives the scanner's broadcast receivers end to end under Robolectric. ScanFixture supplies the
 * installed apps, the files on storage, the recorded scan requests and a wait for the scan to end.
 * One test sends a package-added broadcast, then checks that only the new app is hashed and that
 * the result notification names it and opens the infected result. The other switches the boot,
 * mount and scheduler settings off and on and counts the scan requests that each broadcast or
 * alarm produces. Every delivery ends in finishScan, so a request is counted only once its scan
 * has finished.
 */
package com.engine.droid.scanner.engine;

import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.EICAR_SHA256;
import static com.belvator.security.suite.ScanFixture.installApp;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.scanRequests;
import static com.belvator.security.suite.ScanFixture.files;
import static com.belvator.security.suite.ScanFixture.waitForScanEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.controller.ScheduledItemController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.engine.droid.scanner.schedule.ScheduleHandler;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineScannerReceiverTest {
    private Context context;
    /**
     * The settings singleton is shared with the code under test; the receivers act on the values
     * the tests put here.
     */
    private final ApplicationSettings settings = ApplicationSettings.getInstance();

    @Before
    public void signIn() throws Exception {
        // Fixtures signs in and grants permissions before each test and returns the context used
        // for broadcasts and system services.
        context = Fixtures.signInWithPermissions();
    }

    @Test
    public void aNewlyInstalledAppIsScannedAloneAndItsResultNotified() throws Exception {
        installApp("com.example.notes", "Notes", "a clean app");
        // Two apps are installed but the broadcast names only the EICAR one, so a scan of both
        // would show up as a second entry in the request.
        installApp("com.example.eicar", "Eicar App", EICAR);
        onStorage("notes.txt", "clean text");

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.eicar")));
        finishScan();

        List<JSONObject> scans = scanRequests();
        assertEquals(1, scans.size());
        // Each key of a request is a file's SHA-256, so a request object with one key means
        // exactly one file was sent.
        assertEquals(1, scans.get(0).length());
        assertEquals("com.example.eicar", scans.get(0).getJSONObject(EICAR_SHA256).getString("file"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification result = shadowOf(notifications).getAllNotifications().get(0);
        // The content text is the package name, the scanned-app phrase and the infected phrase,
        // joined by single spaces.
        assertEquals("com.example.eicar " + context.getString(R.string.installed_app_was_scanned) + " "
                + context.getString(R.string.virus_infected), shadowOf(result).getContentText());
        // The notification's tap intent must open the infected-result fragment.
        assertEquals("FRAG_SC_RESULT_INFECTED", shadowOf(result.contentIntent).getSavedIntent().getStringExtra("FRAG_NAME_KEY"));
    }

    @Test
    public void bootMountAndAlarmScansRunOnlyWhenTheirSettingsAreOn() throws Exception {
        File file = onStorage("notes.txt", "clean text");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        Intent mount = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getParentFile()));

        // With both settings off, neither broadcast may start a scan, so no request is recorded.
        settings.putBoolean("bootsystem", false);
        settings.putBoolean("onmountsdcard", false);
        broadcast(boot);
        broadcast(mount);
        assertEquals(0, scanRequests().size());

        // on boot the scan follows the scanner's options (apps); on mount it scans storage only
        settings.putBoolean("bootsystem", true);
        broadcast(boot);
        settings.putBoolean("onmountsdcard", true);
        broadcast(mount);
        List<JSONObject> scans = scanRequests();
        assertEquals(2, scans.size());
        // Requests are listed in the order they were sent: first the boot scan with only this
        // app's own package, then the mount scan.
        assertEquals(Arrays.asList(context.getPackageName()), files(scans.get(0)));
        assertEquals(Arrays.asList("notes.txt"), files(scans.get(1)));

        // a schedule's weekly alarm starts a full scan while scheduled scans are on
        ScheduledItem schedule = new ScheduledItem(9, 30);
        // The schedule is saved to get its database id before setUpAlarms registers its alarm with
        // the alarm manager.
        schedule.setDay(1, true);
        schedule.setId((int) ScheduledItemController.getInstance().addScheduledItem(schedule));
        ScheduleHandler.setUpAlarms(schedule);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        settings.putBoolean(context, "schedulerEnabled", false);
        fire(alarms);
        // With the scheduler off the alarm still fires, but it adds no request, so the count stays
        // at two.
        assertEquals(2, scanRequests().size());
        settings.putBoolean(context, "schedulerEnabled", true);
        // Turning storage scanning on is what puts notes.txt beside this app's package in the
        // third request.
        settings.putBoolean(context, "isvirusscanstorage", true);
        fire(alarms);
        scans = scanRequests();
        assertEquals(3, scans.size());
        assertEquals(Arrays.asList(context.getPackageName(), "notes.txt"), files(scans.get(2)));
    }

    /** Fires the schedule's alarm as the alarm manager would. */
    private void fire(AlarmManager alarms) throws Exception {
        // Only alarms whose pending intent carries the INTENT_ALARM_RECEIVER action are sent, so
        // other alarms the app has set do not fire here; afterwards the method waits for any scan
        // they started.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("INTENT_ALARM_RECEIVER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        finishScan();
    }

    /**
     * Delivers the intent to each receiver the manifest declares for it, as Android does (the
     * Robolectric broadcast matches manifest receivers by action only, so no data intent reaches
     * them).
     */
    private void broadcast(Intent intent) throws Exception {
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, intent);
        }
        finishScan();
    }

    /**
     * Runs the work queued on the main looper before waiting, so a scan whose start was posted
     * there has begun by the time waitForScanEnd is called.
     */
    private static void finishScan() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        waitForScanEnd();
    }
}
