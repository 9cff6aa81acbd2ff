/*
 * Runs VirusScannerActivity through scans of files placed on storage with the ScanFixture helpers,
 * and checks the progress screen and which screen each scan ends on. Holding the NotificationsScan
 * class monitor stops the scan thread at its first progress notification. While the thread is
 * held, the test can read the step, percentage and bars mid-scan, or leave the activity, before
 * letting the scan go on. waitForScanEnd and until then wait for the thread and the UI to settle.
 * shown reads the fragment in the scanner container.
 */
package com.belvator.security.suite.fragments.virus_scanner;

import static com.belvator.security.suite.Await.until;
import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.scanRequests;
import static com.belvator.security.suite.ScanFixture.tapScanNow;
import static com.belvator.security.suite.ScanFixture.waitForScanEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.engine.droid.scanner.notifications.NotificationsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScannerProgressFragmentTest {

    @Test
    public void theStepAndCountMoveAndStopEndsTheScanOnTheStartScreen() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        // App scanning is off and storage scanning is on, so only the four files below are
        // counted.
        ApplicationSettings.getInstance().putBoolean(context, "isvirusscanapps", false);
        ApplicationSettings.getInstance().putBoolean(context, "isvirusscanstorage", true);
        // Four files give the expected "1/4" step and 25% (1 of 4 files times 100) while the first
        // file is listed.
        for (int i = 0; i < 4; i++) {
            onStorage("notes" + i + ".txt", "clean text " + i);
        }
        VirusScannerActivity activity = Robolectric.buildActivity(VirusScannerActivity.class).setup().get();

        // the scan thread waits at its first progress notification while this monitor is held
        synchronized (NotificationsScan.class) {
            tapScanNow(activity);
            until(() -> ((TextView) activity.findViewById(R.id.txv_scanner_step)).getText().toString().equals("1/4"));
            // the first of four files is being listed
            assertEquals("25%", ((TextView) activity.findViewById(R.id.textView_percentage)).getText().toString());
            // The main bar counts files (1 of a maximum of 4), while the step bar holds the
            // percentage, 25.
            assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progressBar_virus_scanner)).getProgress());
            assertEquals(4, ((ProgressBar) activity.findViewById(R.id.progressBar_virus_scanner)).getMax());
            assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progressBarStep)).getProgress());
            assertTrue(((TextView) activity.findViewById(R.id.textView_virus_scanner_status)).getText().toString()
                    .startsWith(context.getString(R.string.virus_creating_pkg_list)));

            // Stop is pressed while the monitor is still held, so the scan thread sees the stop
            // request only after it leaves its wait.
            activity.findViewById(R.id.btn_stop_scanner).performClick();
        }
        // This wait runs outside the synchronized block; inside it, the scan thread could not get
        // past its notification to finish.
        waitForScanEnd();

        assertTrue(shown(activity) instanceof ScannerStartFragment);
        // the scan ended before asking the server
        assertEquals(0, scanRequests().size());
    }

    @Test
    public void aScanEndsCleanWithoutThreatsAndIncompleteWithoutAnAccountToken() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        ApplicationSettings.getInstance().putBoolean(context, "isvirusscanstorage", true);
        onStorage("notes.txt", "clean text");
        VirusScannerActivity clean = Robolectric.buildActivity(VirusScannerActivity.class).setup().get();
        tapScanNow(clean);
        until(() -> shown(clean) instanceof ScannerResult_Clean_Fragment);
        // The dashboard button on the clean screen starts DashboardActivity, read here from the
        // shadow's started activities.
        clean.findViewById(R.id.btn_go_to_dashboard).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(clean).getNextStartedActivity().getComponent().getClassName());

        // Without the account token the second scan cannot ask the server, so it stays on the
        // progress fragment with the incomplete-scan status.
        ApplicationSettings.getInstance().delete(context, "log_token");
        VirusScannerActivity refused = Robolectric.buildActivity(VirusScannerActivity.class).setup().get();
        tapScanNow(refused);
        waitForScanEnd();
        assertTrue(shown(refused) instanceof ScannerProgressFragment);
        assertEquals(context.getString(R.string.virus_incomplete_scan),
                ((TextView) refused.findViewById(R.id.textView_virus_scanner_status)).getText().toString());
        // The step counter stays at "0/4", so no step advanced before the scan gave up.
        assertEquals("0/4", ((TextView) refused.findViewById(R.id.txv_scanner_step)).getText().toString());
    }

    @Test
    public void aScanThatEndsWhileTheScannerIsAwayShowsItsResultOnReturn() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        ApplicationSettings.getInstance().putBoolean(context, "isvirusscanstorage", true);
        onStorage("Download/eicar.com", EICAR);
        ActivityController<VirusScannerActivity> scanner = Robolectric.buildActivity(VirusScannerActivity.class).setup();

        synchronized (NotificationsScan.class) {
            // The start button is clicked directly inside the monitor, and idling the main looper
            // lets the scan thread start and then block.
            scanner.get().findViewById(R.id.btn_scanner_start_now).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is paused and stopped while the thread is held, so the infected result
            // arrives while the scanner is not visible.
            scanner.pause().stop();
        }
        waitForScanEnd();
        // On return, the result screen must show the single infected file found while the activity
        // was away.
        scanner.restart().resume();

        until(() -> shown(scanner.get()) instanceof ScannerResult_Infected_Fragment
                && ((ListView) scanner.get().findViewById(R.id.list_view_scanner_result)).getCount() == 1);
    }

    /**
     * Returns whichever fragment is in the scanner container, which is how the tests tell the
     * start, progress and result screens apart.
     */
    private static Object shown(VirusScannerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.virus_scanner_container);
    }
}
