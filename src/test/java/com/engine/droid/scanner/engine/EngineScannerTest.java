/*
 * Tests EngineScanner.startScannerTask under Robolectric against fixture apps and storage files.
 * The outcome is read from the recorded scan requests, from the malware items stored by
 * VirusScannerController and from the result dialog shown over DashboardActivity. The cases cover
 * a licence that refuses scanning, a file whose hash falls in the second batch of
 * FILE_TO_SEND_EACH_REQUEST hashes, a scan asked for while another is starting, two apps of
 * identical content ahead of a threat, a dangling symbolic link and an offline scan. Each started
 * scan is waited for before its requests are read.
 */
package com.engine.droid.scanner.engine;

import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.files;
import static com.belvator.security.suite.ScanFixture.installApp;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.scanRequests;
import static com.belvator.security.suite.ScanFixture.waitForScanEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.belvator.security.suite.controller.VirusScannerController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.VirusItem;
import com.engine.droid.scanner.entities.ScanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.util.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class EngineScannerTest {

    @Test
    public void aLicenceWithoutTheScannerStopsTheScanWithItsCode() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        onStorage("notes.txt", "clean text");
        // a full licence of this device, as the association stores it, for the anti-theft product
        ApplicationSettings.getInstance().put(context, "apks",
                CryptoUtils.encrypt("Smart Phone", "{\"response\":1,\"info\":{\"type\":\"2\",\"status\":\"1\"}}"));
        // Licence type 2 is the value that refuses scanning here; further down, only this value is
        // changed to 1 and the scan runs.
        ApplicationSettings.getInstance().putLong(context, "lickeytype", 2);

        // the user taps Scan now: told, and nothing is scanned
        VirusScannerActivity scanner = Robolectric.buildActivity(VirusScannerActivity.class).setup().get();
        scanner.findViewById(R.id.btn_scanner_start_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.invalid_incorrect_lickey), ShadowToast.getTextOfLatestToast());
        // The refusal happens before any scanner thread starts, so none is left running.
        assertFalse(EngineScanner.getInstance().isScannerThreadRunning());

        // a scan started by itself ends with the licence code, shown on the screen in front
        Robolectric.buildActivity(DashboardActivity.class).setup();
        EngineScanner.getInstance().startScannerTask(storageScan());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EngineScanner.getInstance().isScannerThreadRunning());
        assertEquals(context.getString(R.string.invalid_incorrect_lickey),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txv_scannerResultDescription)).getText().toString());
        // The refused scan must not reach the hashing stage, so no request is recorded.
        assertEquals(0, scanRequests().size());

        // the antivirus product scans
        ApplicationSettings.getInstance().putLong(context, "lickeytype", 1);
        EngineScanner.getInstance().startScannerTask(storageScan());
        waitForScanEnd();
        // Only the licence type changed, and the same stored licence now lets the storage scan
        // send its single request.
        assertEquals(1, scanRequests().size());
    }

    @Test
    public void aFileInALaterBatchIsFoundAtItsOwnPlace() throws Exception {
        Fixtures.signInWithPermissions();
        // this app and 1000 others fill the first batch of 1000 hashes; the file on storage comes after
        for (int i = 0; i < EngineScanner.FILE_TO_SEND_EACH_REQUEST; i++) {
            installApp("com.example.app" + i, "App " + i, "clean app " + i);
        }
        File eicar = onStorage("Download/eicar.com", EICAR);

        ScanConfig all = new ScanConfig();
        // Preference 3, named all here, takes in the storage file as well as the apps, unlike the
        // 2 that storageScan sets.
        all.setScanPreferences((byte) 3);
        EngineScanner.getInstance().startScannerTask(all);
        waitForScanEnd();

        // Two requests prove that the hashes were split into batches.
        assertEquals(2, scanRequests().size());
        List<VirusItem> found = VirusScannerController.getInstance().getAllMalwareItems();
        assertEquals(1, found.size());
        // The threat must be reported with the storage file's path and not with the path of
        // another file.
        assertEquals(eicar.getPath(), found.get(0).get_package_path());
    }

    @Test
    public void aScanAskedForWhileOneRunsLeavesTheRunningScanAsItWas() throws Exception {
        Fixtures.signInWithPermissions();
        installApp("com.example.notes", "Notes", "a clean app");
        onStorage("notes.txt", "clean text");

        // the install scan is asked for while the storage scan is still at its start
        ScanConfig install = new ScanConfig();
        install.setSinglePackage(true);
        install.setSinglePackageName("com.example.notes");
        // Holding VirusScannerController's monitor keeps the first scan at its start while the
        // second call arrives.
        synchronized (VirusScannerController.getInstance()) {
            EngineScanner.getInstance().startScannerTask(storageScan());
            EngineScanner.getInstance().startScannerTask(install);
        }
        waitForScanEnd();
        assertEquals(1, scanRequests().size());
        // Only notes.txt was sent: the install request neither replaced the running scan's config
        // nor ran a scan of its own.
        assertEquals(Arrays.asList("notes.txt"), files(scanRequests().get(0)));
    }

    @Test
    public void aThreatAfterTwoAppsOfTheSameContentIsFoundAtItsOwnPlace() throws Exception {
        Fixtures.signInWithPermissions();
        installApp("com.example.one", "One", "the same app");
        // Identical content gives both apps the same SHA-256, which is the key of a request entry.
        installApp("com.example.two", "Two", "the same app");
        File eicar = onStorage("Download/eicar.com", EICAR);

        EngineScanner.getInstance().startScannerTask(new ScanConfig());
        waitForScanEnd();

        List<VirusItem> found = VirusScannerController.getInstance().getAllMalwareItems();
        assertEquals(1, found.size());
        // The threat must still carry the storage file's path after two earlier files have
        // collapsed into one hash.
        assertEquals(eicar.getPath(), found.get(0).get_package_path());
    }

    @Test
    public void aFileThatCannotBeReadIsNotSentAsEmpty() throws Exception {
        Fixtures.signInWithPermissions();
        onStorage("notes.txt", "clean text");
        File gone = onStorage("gone.txt", "soon gone");
        File link = new File(gone.getParentFile(), "link.txt");
        Files.createSymbolicLink(link.toPath(), gone.toPath());
        // After the delete the link dangles: it is listed in the folder but cannot be read.
        gone.delete();

        EngineScanner.getInstance().startScannerTask(storageScan());
        waitForScanEnd();
        // The dangling link is left out of the request instead of being sent as an empty file.
        assertEquals(Arrays.asList("notes.txt"), files(scanRequests().get(0)));
    }

    @Test
    public void anOfflineScanStillEnds() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        onStorage("notes.txt", "clean text");
        // With this setting on, the scan sends no request, and the result dialog then reports an
        // incomplete scan.
        ApplicationSettings.getInstance().putBoolean(context, "isscanoffline", true);

        Robolectric.buildActivity(DashboardActivity.class).setup();
        EngineScanner.getInstance().startScannerTask(storageScan());
        waitForScanEnd();
        assertEquals(0, scanRequests().size());
        assertEquals(context.getString(R.string.virus_incomplete_scan),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txv_scannerResultDescription)).getText().toString());
    }

    /**
     * Preference 2 limits the scan to storage, which is why the requests in these tests list only
     * storage files.
     */
    private static ScanConfig storageScan() {
        ScanConfig storage = new ScanConfig();
        storage.setScanPreferences((byte) 2);
        return storage;
    }
}
