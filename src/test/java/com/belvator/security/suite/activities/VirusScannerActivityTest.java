/*
 * Robolectric tests that drive the virus scanner screen as a user would. Fixtures first install an
 * app and write files to storage; then the activity is built and set up, and its checkboxes and
 * Scan Now button are clicked. Results are read back from the stored settings, the activity log,
 * the scan requests the fixture recorded, and the fragment shown in the scanner container. The
 * first test follows a scan through to the infected-result list. The second shows the two checks
 * that stop a scan before it starts. Every test signs in first through signIn, which also supplies
 * the context used for settings and strings.
 */
package com.belvator.security.suite.activities;

import static com.belvator.security.suite.Await.until;
import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.EICAR_SHA256;
import static com.belvator.security.suite.ScanFixture.installApp;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.scanRequests;
import static com.belvator.security.suite.ScanFixture.sha256;
import static com.belvator.security.suite.ScanFixture.tapScanNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.VirusItem;
import com.belvator.security.suite.fragments.virus_scanner.ScannerResult_Infected_Fragment;
import com.belvator.security.suite.fragments.virus_scanner.ScannerStartFragment;
import com.engine.droid.scanner.engine.EngineScanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirusScannerActivityTest {
    private Context context;

    @Before
    public void signIn() throws Exception {
        // The context returned by the sign-in fixture is kept, because the tests read settings and
        // string resources through it.
        context = Fixtures.signInWithPermissions();
    }

    @Test
    public void scanNowSavesTheOptionsAndFindsTheEicarFileByItsHash() throws Exception {
        installApp("com.example.notes", "Notes", "a clean app");
        onStorage("notes.txt", "clean text");
        File eicar = onStorage("Download/eicar.com", EICAR);
        VirusScannerActivity activity = Robolectric.buildActivity(VirusScannerActivity.class).setup().get();

        // the user ticks storage next to installed apps
        View storage = activity.findViewById(R.id.checkBox_scan_storage);
        // The box is marked pressed before the click, as a touch would leave it, and it is not
        // released afterwards.
        storage.setPressed(true);
        storage.performClick();
        // Both flags are true: installed apps is ticked by default (the second test has to untick
        // it), and storage has just been ticked.
        assertTrue(ApplicationSettings.getInstance().getBoolean(context, "isvirusscanapps"));
        assertTrue(ApplicationSettings.getInstance().getBoolean(context, "isvirusscanstorage"));
        // The check expects the storage toggle, with its on label, to be the first entry the log
        // returns.
        assertEquals(context.getString(R.string.actlog_scanstorage) + " " + context.getString(R.string.opt_on),
                ActivityLogController.getInstance().getAllActivityLogs().get(0).get_description());
        tapScanNow(activity);

        // The scan finishes asynchronously, so this waits for two things: the infected-result
        // fragment in the container, and at least one row in its list. Asserting straight away
        // could still see the start screen.
        until(() -> shown(activity) instanceof ScannerResult_Infected_Fragment
                && ((ListView) activity.findViewById(R.id.list_view_scanner_result)).getCount() > 0);
        // one request with the hashes of the installed apps and of the files on storage
        List<JSONObject> scans = scanRequests();
        // All hashes travel in one request. It is a JSON object keyed by the SHA-256 of each
        // item's content, and each entry names its file.
        assertEquals(1, scans.size());
        // The installed app is keyed by the hash of its content "a clean app". Its file field
        // holds the package name, not a path.
        assertEquals("com.example.notes", scans.get(0).getJSONObject(sha256("a clean app")).getString("file"));
        assertTrue(scans.get(0).getJSONObject(sha256("a clean app")).getBoolean("installed"));
        // Storage files carry only their bare name: "Download/eicar.com" is reported as
        // "eicar.com".
        assertEquals("notes.txt", scans.get(0).getJSONObject(sha256("clean text")).getString("file"));
        assertEquals("eicar.com", scans.get(0).getJSONObject(EICAR_SHA256).getString("file"));
        // only the EICAR file is listed, by its place on storage
        ListView threats = activity.findViewById(R.id.list_view_scanner_result);
        // Both clean items were hashed but are left out of the list, so it holds exactly one
        // threat.
        assertEquals(1, threats.getCount());
        VirusItem found = (VirusItem) threats.getItemAtPosition(0);
        // The listed item holds the full path of the file on storage, not the bare name that was
        // sent.
        assertEquals(eicar.getPath(), found.get_package_path());
    }

    @Test
    public void withoutAnOptionOrTheNetworkTheScanDoesNotStartAndTheUserIsTold() throws Exception {
        onStorage("Download/eicar.com", EICAR);
        VirusScannerActivity activity = Robolectric.buildActivity(VirusScannerActivity.class).setup().get();
        // installed apps unticked: nothing selected
        activity.findViewById(R.id.checkBox_scanApps).performClick();
        // Installed apps was unticked just before, so no scan option is selected when Start is
        // tapped.
        activity.findViewById(R.id.btn_scanner_start_now).performClick();
        // Running the main looper lets the posted toast and any fragment change take effect before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.please_select_scan_mode), ShadowToast.getTextOfLatestToast());
        // The screen stays on the start fragment, so no scan was begun.
        assertTrue(shown(activity) instanceof ScannerStartFragment);

        // ticked again, with the network off
        activity.findViewById(R.id.checkBox_scanApps).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both reported disconnected, so neither network type counts as
        // connected.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.btn_scanner_start_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof ScannerStartFragment);
        // With the network off, the scanner thread never starts and no scan request is recorded.
        assertFalse(EngineScanner.getInstance().isScannerThreadRunning());
        assertEquals(0, scanRequests().size());
    }

    private static Fragment shown(VirusScannerActivity activity) {
        // The fragment currently in the container tells which step of the scan the screen is on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.virus_scanner_container);
    }
}
