/*
 * Covers two parts of VirusScannerUtils: the result dialog a finished scan shows over the activity
 * in front, and hashing a file inside a zip archive. The first test starts a storage scan from
 * DashboardActivity and waits for the dialog. It then checks the dialog's text and that the
 * confirm button closes it and starts VirusScannerActivity on the infected result. The second
 * writes a zip whose only entry sits in nested folders that have no folder entries, and expects
 * the entry's path and SHA-256 back.
 */
package com.engine.droid.scanner.utils;

import static com.belvator.security.suite.Await.until;
import static com.belvator.security.suite.ScanFixture.EICAR;
import static com.belvator.security.suite.ScanFixture.onStorage;
import static com.belvator.security.suite.ScanFixture.sha256;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.VirusScannerActivity;
import com.engine.droid.scanner.engine.EngineScanner;
import com.engine.droid.scanner.entities.MalwareInfoRequest;
import com.engine.droid.scanner.entities.ScanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VirusScannerUtilsTest {

    @Test
    public void aFinishedScanShowsItsResultOnTheScreenInFrontWhichOpensTheThreats() throws Exception {
        Context context = Fixtures.signInWithPermissions();
        onStorage("Download/eicar.com", EICAR);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // a storage scan that the user did not start from the scanner screen
        ScanConfig storage = new ScanConfig();
        storage.setScanPreferences((byte) 2);
        EngineScanner.getInstance().startScannerTask(storage);
        // The dialog shows only after the scan ends, so the test polls until it is showing.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.virus_scanner_viruses_detected),
                ((TextView) result.findViewById(R.id.txv_scannerResultDescription)).getText().toString());
        // Confirming must start the scanner activity from the dashboard and also dismiss the
        // dialog.
        result.findViewById(R.id.btn_confirmScannerResult).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(VirusScannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("FRAG_SC_RESULT_INFECTED", open.getStringExtra("FRAG_NAME_KEY"));
        assertFalse(result.isShowing());
    }

    @Test
    public void aFileInAFolderOfAnArchiveWithoutFolderEntriesIsHashed() throws Exception {
        // onStorage creates the file with empty content, and the zip stream below then overwrites
        // it with the archive.
        File zip = onStorage("Download/app.zip", "");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only the file entry is written; res/ and res/raw/ have no entries, which is the case
            // under test.
            out.putNextEntry(new ZipEntry("res/raw/eicar.com"));
            out.write(EICAR.getBytes(StandardCharsets.UTF_8));
        }

        MalwareInfoRequest request = VirusScannerUtils.unzipPackageAndCalculateHash(zip);
        // The request names the entry by its full path inside the archive and carries the hash of
        // its content.
        assertEquals("res/raw/eicar.com", request.get_packageName());
        assertEquals(sha256(EICAR), request.get_packageHashsha256());
    }
}
