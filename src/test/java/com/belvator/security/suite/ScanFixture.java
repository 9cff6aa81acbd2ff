package com.belvator.security.suite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.belvator.security.suite.controller.VirusScannerController;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.engine.EngineScanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the scanner tests share: files on the storage the scan walks, installed apps whose APK is a
 * real file, the scan requests the stand-in received, a tap on Scan now, and the wait for the scan
 * thread's end. They start from Fixtures.signInWithPermissions() and wait with Await.until().
 */
public final class ScanFixture {
    /** The EICAR anti-virus test file; the stand-in knows its hashes. */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    public static final String EICAR_SHA256 = "275a021bbfb6489e54d471899f7db9d1663fc695ec2fe2a2c4538aabf651fd0f";

    private ScanFixture() {
    }

    /** A file under the first storage root the scan walks. */
    public static File onStorage(String path, String content) throws Exception {
        File root = new File(StaticUtils.getStorageDirectories(RuntimeEnvironment.getApplication())[0]);
        return write(new File(root, path), content);
    }

    /** Installs a non-system app whose APK (outside storage) holds content. */
    public static File installApp(String packageName, String label, String content) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = write(new File(context.getDir("apps", Context.MODE_PRIVATE), packageName + ".apk"), content);
        Fixtures.install(packageName, label, 0, apk);
        return apk;
    }

    /** The hash lists of the scan requests the stand-in received, in order. */
    public static List<JSONObject> scanRequests() throws Exception {
        List<JSONObject> scans = new ArrayList<>();
        for (JSONObject request : StandIn.requests("/vwall/antivirus/scan")) {
            scans.add(new JSONObject(request.getString("body")).getJSONObject("hashes"));
        }
        return scans;
    }

    /** The names a scan request gives its files, in request order. */
    public static List<String> files(JSONObject hashes) throws Exception {
        List<String> files = new ArrayList<>();
        for (Iterator<String> keys = hashes.keys(); keys.hasNext(); ) {
            files.add(hashes.getJSONObject(keys.next()).getString("file"));
        }
        return files;
    }

    /** The SHA-256 a scan sends for a file holding content. */
    public static String sha256(String content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Taps Scan now on the scanner screen. The scan thread waits at its start until the progress
     * screen that starts it has subscribed to its events, which a slow main thread may not have
     * done in time otherwise.
     */
    public static void tapScanNow(Activity scanner) {
        synchronized (VirusScannerController.getInstance()) {
            scanner.findViewById(R.id.btn_scanner_start_now).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the scan thread to end, then delivers what it posted to the main looper. */
    public static void waitForScanEnd() throws Exception {
        Await.until(() -> !EngineScanner.getInstance().isScannerThreadRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
