/*
 * Exercises the infected-results screen. A scan finds the `EICAR` content, either as a file on
 * storage or as an installed app's APK. Each test taps the listed threat, picks an action from the
 * dialog, and checks the file system, the quarantine store, the activity log and the screen that
 * follows. scan writes the apps and storage options, stores the controller in a field and waits
 * for exactly one listed threat. chooseAction clicks row 0 and then the given dialog item. logged
 * looks for an exact description in the activity log.
 */
package com.belvator.security.suite.fragments.virus_scanner;

import static com.belvator.security.suite.Await.until;
import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.installApp;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.tapScanNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.controller.QuarantineController;
import com.belvator.security.suite.controller.VirusScannerController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ActivityLogItem;
import com.belvator.security.suite.entities.QuarantineItem;
import com.belvator.security.suite.entities.VirusItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerResult_Infected_FragmentTest {
    private Context context;
    /**
     * Kept as a field so a test can pause and stop the same controller that scan built.
     */
    private ActivityController<VirusScannerActivity> scanner;

    @Before
    public void signIn() throws Exception {
        context = Fixtures.signInWithPermissions();
    }

    @Test
    public void aFileThreatMovesToQuarantineAndAnUninstalledAppLeavesTheList() throws Exception {
        onStorage("notes.txt", "clean text");
        File eicar = onStorage("Download/eicar.com", EICAR);
        VirusScannerActivity activity = scan(false, true);

        // move to quarantine, and the user leaves the screen before the move ends
        synchronized (VirusScannerController.getInstance()) {
            chooseAction(activity, 0);
            scanner.pause().stop();
        }
        until(() -> shown(activity) instanceof ScannerResult_Clean_Fragment);

        // The file is gone from its original path, and its bytes sit under the same name in the
        // app-private "quarantine" directory.
        assertFalse(eicar.exists());
        File quarantined = new File(context.getDir("quarantine", Context.MODE_PRIVATE), "eicar.com");
        assertEquals(EICAR, new String(Files.readAllBytes(quarantined.toPath())));
        List<QuarantineItem> quarantine = QuarantineController.getInstance().getAllQuarantineItems();
        assertEquals(1, quarantine.size());
        // The quarantine record keeps the full original path, and the log line below also starts
        // with that full path.
        assertEquals(eicar.getPath(), quarantine.get(0).get_originalFilePath());
        assertTrue(logged(eicar.getPath() + " " + context.getString(R.string.log_moved_quarantine_folder)));

        // an installed app whose APK is the EICAR file, listed by its name
        installApp("com.example.eicar", "Eicar App", EICAR);
        // Apps on and storage off, so the app is the only threat listed; the quarantined file is
        // not scanned.
        VirusScannerActivity appScan = scan(true, false);
        VirusItem app = (VirusItem) list(appScan).getItemAtPosition(0);
        assertEquals("Eicar App", app.get_virus_name());
        assertEquals("com.example.eicar", app.get_package_name());

        chooseAction(appScan, 0); // uninstall
        // Uninstalling goes through an ACTION_DELETE activity started for a result, with a
        // "package:" URI naming the app.
        ShadowActivity.IntentForResult uninstall = shadowOf(appScan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.example.eicar", uninstall.intent.getDataString());
        // the user cancels: the app stays listed
        shadowOf(appScan).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        // The check waits for the list to be visible again as well as for its count of 1, because
        // the list is hidden while it reloads and the count alone could match before the reload.
        until(() -> list(appScan).getCount() == 1 && !listLoading(appScan));
        // the user uninstalls it: the list empties into the clean screen
        chooseAction(appScan, 0);
        uninstall = shadowOf(appScan).getNextStartedActivityForResult();
        // The package is removed from the shadow package manager before RESULT_OK arrives, so the
        // reload no longer finds the app and the list empties.
        shadowOf(context.getPackageManager()).deletePackage("com.example.eicar");
        shadowOf(appScan).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        until(() -> shown(appScan) instanceof ScannerResult_Clean_Fragment);
        // The uninstall log line uses the app's label, not its package name.
        assertTrue(logged("Eicar App " + context.getString(R.string.log_uninstalled_app)));
    }

    @Test
    public void aDeletedFileThreatLeavesStorageAndIsLogged() throws Exception {
        File eicar = onStorage("Download/eicar.com", EICAR);
        VirusScannerActivity activity = scan(false, true);

        // Delete removes the file without adding a quarantine record, and its log line starts with
        // the bare file name rather than the full path used for quarantine.
        chooseAction(activity, 1); // delete
        until(() -> shown(activity) instanceof ScannerResult_Clean_Fragment);

        assertFalse(eicar.exists());
        assertEquals(0, QuarantineController.getInstance().getAllQuarantineItems().size());
        assertTrue(logged("eicar.com " + context.getString(R.string.log_deleted_file)));

        // back leaves the scanner instead of going back to the emptied list, which shows the clean screen again
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Scans from the start screen with the given options and waits for one threat listed. */
    private VirusScannerActivity scan(boolean apps, boolean storage) throws Exception {
        // Both options are written before the activity is built, so the scan started from the
        // start screen uses them.
        ApplicationSettings.getInstance().putBoolean(context, "isvirusscanapps", apps);
        ApplicationSettings.getInstance().putBoolean(context, "isvirusscanstorage", storage);
        scanner = Robolectric.buildActivity(VirusScannerActivity.class).setup();
        VirusScannerActivity activity = scanner.get();
        tapScanNow(activity);
        // Both conditions must hold, so the list has loaded its single threat before a test taps
        // it.
        until(() -> shown(activity) instanceof ScannerResult_Infected_Fragment && list(activity).getCount() == 1);
        return activity;
    }

    private static void chooseAction(VirusScannerActivity activity, int action) {
        // Clicking row 0 opens the action dialog; the item index then chooses the action from the
        // latest dialog.
        shadowOf(list(activity)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    private static ListView list(VirusScannerActivity activity) {
        return activity.findViewById(R.id.list_view_scanner_result);
    }

    private static boolean listLoading(VirusScannerActivity activity) {
        // The list counts as loading whenever it is not VISIBLE, that is, both INVISIBLE and GONE.
        return list(activity).getVisibility() != android.view.View.VISIBLE;
    }

    private static Object shown(VirusScannerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.virus_scanner_container);
    }

    /**
     * Matches the whole description exactly and returns false when the log is empty or has no such
     * entry.
     */
    private static boolean logged(String description) {
        for (ActivityLogItem item : ActivityLogController.getInstance().getAllActivityLogs()) {
            if (item.get_description().equals(description)) {
                return true;
            }
        }
        return false;
    }
}
