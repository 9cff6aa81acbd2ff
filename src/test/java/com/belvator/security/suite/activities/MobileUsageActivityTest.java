/*
 * Robolectric test that registers three packages with different requested permissions through the
 * shadow package manager, opens MobileUsageActivity and waits for its progress bar to disappear.
 * It then reads each list row's name and its internet, privacy and cost views. The helper shown
 * turns each row into a three-character mark string, such as "I--" for an app that requests only
 * INTERNET, and the test checks that string for each app.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobileUsageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theInstalledAppsAreListedWithTheirInternetPrivacyAndCostFlags() throws Exception {
        Fixtures.associate();
        Fixtures.grantPermissions();
        install("org.example.browser", "Browser", Manifest.permission.INTERNET);
        install("org.example.contacts", "Contacts sync", Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        // No permissions are passed, so both permission arrays are empty and the expected row has
        // no marks.
        install("org.example.torch", "Torch");

        MobileUsageActivity screen = Robolectric.buildActivity(MobileUsageActivity.class).setup().get();
        // Waiting for the progress bar to be GONE, rather than for the list, keeps the adapter
        // from being read before loading ends.
        Await.until(() -> screen.findViewById(R.id.pb_mobile_usage).getVisibility() == View.GONE);

        // name -> the internet, privacy and cost marks of its row
        Map<String, String> rows = new HashMap<>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_mobile_usage)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate each row afresh into a throwaway
            // parent.
            View row = adapter.getView(i, null, new FrameLayout(context));
            rows.put(((TextView) row.findViewById(R.id.txv_app_audit_name)).getText().toString(),
                    shown(row, R.id.txv_app_audit_internet) + shown(row, R.id.txv_app_audit_privacy) + shown(row, R.id.txv_app_audit_costs));
        }
        assertEquals("I--", rows.get("Browser"));
        // Contacts sync requests READ_CONTACTS and SEND_SMS, and the expectation is that these
        // raise the privacy and cost marks but not internet.
        assertEquals("-PC", rows.get("Contacts sync"));
        assertEquals("---", rows.get("Torch"));
    }

    /**
     * Returns the letter for a visible view and "-" otherwise, picking the letter by comparing the
     * id, so the order of the three calls at the call site fixes the positions as internet,
     * privacy, cost.
     */
    private static String shown(View row, int mark) {
        return row.findViewById(mark).getVisibility() == View.VISIBLE
                ? (mark == R.id.txv_app_audit_internet ? "I" : mark == R.id.txv_app_audit_privacy ? "P" : "C") : "-";
    }

    /**
     * Registers a package with a label, an APK path under /data/app and the given permissions, all
     * marked granted; the flags array always matches the permissions in length, so an empty
     * varargs gives two empty arrays.
     */
    private void install(String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
