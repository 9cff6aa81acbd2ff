/*
 * Scans the installed packages in the background and builds a permission audit for the app-usage
 * screen. doInBackground reads each package's granted permissions, label, APK size and icon into
 * an AppAuditItem, groups the permissions into internet, privacy and cost flags, and sorts the
 * list by name. onPostExecute passes the list to MobileUsageActivity.showApplications, but only
 * when the context given to the constructor is still alive and is that activity.
 */
package com.belvator.security.suite.asynctasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.belvator.security.suite.activities.MobileUsageActivity;
import com.belvator.security.suite.entities.AppAuditItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetInstalledApplicationListTask extends AsyncTask<Void, Void, ArrayList<AppAuditItem>> {

    /**
     * Weak so the scan does not keep the screen alive; onPostExecute delivers nothing once the
     * context has been collected.
     */
    private WeakReference<Context> contextWeakReference;

    public GetInstalledApplicationListTask(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected ArrayList<AppAuditItem> doInBackground(Void... params) {

        final PackageManager pm = contextWeakReference.get().getPackageManager();

        ArrayList<AppAuditItem> foundApps = new ArrayList<AppAuditItem>();

        try {

            if (pm != null) {

                // GET_PERMISSIONS is requested with the list, but the checks below ask the package
                // manager about each permission instead of reading the requested-permission
                // arrays.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

                if (packages != null) {

                    for (int i = 0; i < packages.size(); i++) {

                        PackageInfo packageInfo = packages.get(i);
                        if (packageInfo.applicationInfo != null) {

                            ApplicationInfo app = packageInfo.applicationInfo;
                            String packageName = app.packageName;

                            // Each flag is true if at least one listed permission is granted to
                            // the package: an app granted READ_SMS alone counts as
                            // privacy-sensitive, and one granted only SEND_SMS counts as costing
                            // money.
                            Boolean hasInternetPermission = hasPermissions(pm, packageName, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
                            Boolean hasPrivacyPermission = hasPermissions(pm, packageName, Manifest.permission.GET_TASKS, Manifest.permission.WRITE_SETTINGS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCOUNT_MANAGER,
                                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_LOGS, Manifest.permission.READ_SMS);
                            Boolean hasMoneyPermission = hasPermissions(pm, packageName, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);

                            String name = pm.getApplicationLabel(app).toString();

                            double sizeKbytes = 0;

                            // Size is the APK file at sourceDir in kilobytes: a 2,097,152-byte
                            // file gives 2048.0, and a missing file leaves 0.
                            File f = new File(app.sourceDir);
                            if (f.exists()) {
                                double sizeBytes = (double) f.length();
                                sizeKbytes = sizeBytes / (double) 1024;
                            }

                            Drawable icon = null;

                            try {
                                icon = app.loadIcon(pm);
                            } catch (Exception e) {
                                // icon stays null if it cannot be loaded
                            }

                            AppAuditItem appInfo = new AppAuditItem();
                            appInfo.set_uid(app.uid);
                            appInfo.set_icon(icon);
                            appInfo.set_appName(name);
                            appInfo.set_appSize(sizeKbytes);
                            appInfo.set_hasInternetPerm(hasInternetPermission);
                            appInfo.set_hasPrivacyControlPerm(hasPrivacyPermission);
                            appInfo.set_hasCostsPerm(hasMoneyPermission);
                            appInfo.set_packageName(packageName);

                            // The flags are joined into a code string: internet plus cost gives
                            // "1_3", privacy alone gives "_2", all three give "1_2_3", and none
                            // leaves it empty.
                            String internalCode = "";
                            if (hasInternetPermission) {
                                internalCode += "1";
                            }

                            if (hasPrivacyPermission) {
                                internalCode += "_2";
                            }

                            if (hasMoneyPermission) {
                                internalCode += "_3";
                            }

                            appInfo.set_internalCode(internalCode);

                            foundApps.add(appInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // stop scanning and return the apps collected so far
        }

        // Sorting also runs after a scan stopped by an exception, so a partial list is still
        // ordered by name.
        if (foundApps.size() > 0) {
            Collections.sort(foundApps, new AppNameComparator());
        }

        return foundApps;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<AppAuditItem> apps) {
        super.onPostExecute(apps);

        // the app audit goes back to the screen that asked for it
        if (contextWeakReference.get() instanceof MobileUsageActivity) {
            ((MobileUsageActivity) contextWeakReference.get()).showApplications(apps);
        }
    }

    /**
     * Returns on the first granted permission, so the argument order only changes how many lookups
     * run; with no permissions passed it returns false.
     */
    private static Boolean hasPermissions(PackageManager pm, String packageName, String... permissions) {

        for (String permission : permissions) {
            if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares upper-cased labels, so "apple" sorts before "Banana", and labels that differ only
     * in case compare as equal.
     */
    static class AppNameComparator implements Comparator<AppAuditItem> {
        @Override
        public int compare(AppAuditItem left, AppAuditItem right) {
            return left.get_appName().toUpperCase().compareTo(right.get_appName().toUpperCase());
        }
    }
}
