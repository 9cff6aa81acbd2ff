/*
 * Robolectric tests for the installed-apps screen. Setup associates a licence, installs a user app
 * and a system app backed by zero-filled cache files of 2048 and 1024 bytes, and makes paused
 * AsyncTasks run on the calling thread. The tests read the name and size text of each visible row
 * through sizes and turn system apps on with the checkbox. They also open the system details
 * screen for a row and check that the list reloads without an app deleted meanwhile. The last test
 * shows that a load outliving its activity reference still finishes.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewApplicationManagerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seedASuccessfulLicenceAssociationAndApps() throws IOException {
        Fixtures.associate();
        // 2048 bytes is expected to show as "2.00KB", which is 2048 / 1024 with two decimals; 1024
        // bytes gives "1.00KB".
        install("com.example.notes", "Notes", 0, 2048);
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, 1024);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listsAppsWithTheirSizeAndSystemAppsOnRequest() {
        NewApplicationManagerActivity screen = Robolectric.buildActivity(NewApplicationManagerActivity.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.list_view_installed_apps_list);
        assertEquals("2.00KB", sizes(list).get("Notes"));
        // System apps are left out until the checkbox is clicked.
        assertFalse(sizes(list).containsKey("Clock"));

        screen.findViewById(R.id.checkbox_show_system_apps).performClick();
        idle();
        assertEquals("1.00KB", sizes(list).get("Clock"));
    }

    @Test
    public void aRowOpensTheSystemAppDetailsAndTheListReloadsOnReturn() {
        NewApplicationManagerActivity screen = Robolectric.buildActivity(NewApplicationManagerActivity.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.list_view_installed_apps_list);
        row(list, "Notes").findViewById(R.id.imageView_installed_app_show_details).performClick();

        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), details.intent.getData());
        // The details screen is started for a result under the activity's REQUEST_CODE, and the
        // result delivered below answers that same request.
        assertEquals(NewApplicationManagerActivity.REQUEST_CODE, details.requestCode);

        // the user uninstalls it there
        shadowOf(context.getPackageManager()).deletePackage("com.example.notes");
        shadowOf(screen).receiveResult(details.intent, Activity.RESULT_OK, null);
        idle();
        assertFalse(sizes(list).containsKey("Notes"));
        // Other rows remain, so the reload rebuilt the list instead of leaving it empty.
        assertTrue(sizes(list).size() > 0);
    }

    @Test
    public void aLoadEndingAfterTheScreenWasCollectedIsDropped() {
        NewApplicationManagerActivity screen = Robolectric.buildActivity(NewApplicationManagerActivity.class).setup().get();
        NewApplicationManagerActivity.AppLoadTask load = new NewApplicationManagerActivity.AppLoadTask(screen, false);
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Clearing the reference after the task starts but before idle means the result step finds
        // no activity; the test passes if the task still reaches FINISHED.
        load.activityRef.clear(); // the screen is collected before the result arrives
        idle();
        assertEquals(AsyncTask.Status.FINISHED, load.getStatus());
    }

    /**
     * Finds the child row whose name text equals label, and fails with an AssertionError naming
     * the label if none matches.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.textView_installed_app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The label and size text of each row shown. */
    private static Map<String, String> sizes(ListView list) {
        Map<String, String> sizes = new HashMap<>();
        // A list that is not visible gives an empty map, so containsKey is false both for a hidden
        // list and for a missing row.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                sizes.put(((TextView) row.findViewById(R.id.textView_installed_app_name)).getText().toString(),
                        ((TextView) row.findViewById(R.id.textView_installed_app_size)).getText().toString());
            }
        }
        return sizes;
    }

    /**
     * Writes a zero-filled file of apkBytes bytes to the cache directory and registers it as the
     * package's APK, so the size the screen reports comes from a real file of that length.
     */
    private void install(String packageName, String label, int flags, int apkBytes) throws IOException {
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkBytes]);
        }
        Fixtures.install(packageName, label, flags, apk);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
