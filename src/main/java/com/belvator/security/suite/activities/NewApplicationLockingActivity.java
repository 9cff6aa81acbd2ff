/*
 * Lists installed non-system apps, leaving out this app, each marked as locked or not, in a list
 * view. onCreate inflates the layout into the drawer, binds the views and calls loadApps, which
 * starts an AppLoadTask on the thread pool. In the background the task calls getInstalledApps,
 * which marks items using the package names in PackagePinStore and sorts them by label. Results
 * return through the AppLockView callbacks onLoadStarted and onAppsLoaded, which switch between
 * the progress bar, the list and the empty text.
 */
package com.belvator.security.suite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseDrawerActivity;
import app.storage.PackagePinStore;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import model.AppLockItem;

import adapters.AppLockAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewApplicationLockingActivity extends BaseDrawerActivity implements AppLockView {

    /**
     * This app's own package name, handed to the task so this app is left out of the list.
     */
    private String packageName;

    private ProgressBar progressBar;
    private ListView listView;
    private TextView emptyView;

    /**
     * Last load task started; loadApps checks it so a second load does not start while one runs.
     */
    private AsyncTask loadTask;
    private static final Logger LOG = Logger.withTag("(MSS)" + NewApplicationLockingActivity.class.getSimpleName());


    private void initViews() {
        this.packageName = getPackageName();
        this.progressBar = findViewById(R.id.progressBar_app_locked);
        this.listView = findViewById(R.id.list_view_app_Locked);
        this.emptyView = findViewById(R.id.textView_no_apps_installed);

    }

    /**
     * Collects distinct package names from all stored lock entries. Example: entries for a, b and
     * a again give [a, b].
     */
    protected static ArrayList<String> getLockedPackageNames() {
        ArrayList<String> lockedPackageNames = new ArrayList<String>();
        ArrayList<AppLockItem> lockedApps = PackagePinStore.getInstance().getAll();
        for (AppLockItem lockedApp : lockedApps) {
            if (!lockedPackageNames.contains(lockedApp.getPackageName()))
                lockedPackageNames.add(lockedApp.getPackageName());
        }
        return lockedPackageNames;
    }

    /**
     * For each installed package, skips system apps and the excluded package, then builds an item
     * with uid, icon, label, package name and a locked flag. The flag is set when the name appears
     * in the stored lock list. Called from the task's background thread.
     */
    public static ArrayList<AppLockItem> getInstalledApps(Context context, String exceptThisPackage) {
        LOG.log("get all installed applications without system");
        /* Get locked package names */
        ArrayList<String> lockedAppsPackageNames = getLockedPackageNames();

        ArrayList<AppLockItem> appItems = new ArrayList<AppLockItem>();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (int i = 0; i < packs.size(); i++) {
            if (isSystemApp(packs.get(i)))
                continue;
            final ApplicationInfo appInfo = packs
                    .get(i).applicationInfo;
            // Dont show your package here
            final String applicationPackageName = appInfo.packageName;

            if (applicationPackageName.equals(exceptThisPackage))
                continue;

            String packLabel = pm.getApplicationLabel(appInfo).toString();

            Drawable icon = appInfo.loadIcon(pm);

            AppLockItem appItem = new AppLockItem();
            appItem.setUid(appInfo.uid);
            appItem.setIcon(icon);
            appItem.setLabel(packLabel);
            appItem.setPackageName(applicationPackageName);
            if (lockedAppsPackageNames.contains(applicationPackageName))
                appItem.setLocked(true);
            else appItem.setLocked(false);

            appItems.add(appItem);

        }

        // Labels are compared upper-cased, so "apple" sorts before "Banana".
        if (appItems.size() > 0)
            Collections.sort(appItems, new AppNameComparator());

        return appItems;
    }

    private void loadApps() {
        // Only a RUNNING task blocks a new load; a pending or finished task lets a new one start.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new AppLoadTask(this, packageName)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }


    /**
     * With no items only the empty text becomes visible; the list stays hidden from onLoadStarted.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppLockItem> appItems) {
        this.progressBar.setVisibility(View.GONE);
        if (appItems != null && appItems.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            AppLockAdapter adapter = new AppLockAdapter(this,
                    R.layout.new_applock_item_list, appItems);

            this.listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onLoadStarted() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
    }


    /**
     * Starts the dashboard with CLEAR_TOP before the default back handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHomeButtonEnabled(true);
        setTitle(R.string.module_application_locking);
        // The layout is inflated into the base class's drawer layout at index 0 instead of being
        // set with setContentView.
        View view = inflater.inflate(R.layout.activity_new_application_locking,
                null, false);
        drawerLayout.addView(view, 0);



        initViews();

        loadApps();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog comes back each time the user returns while the
        // service is still off; its callback leaves through onBackClicked.
        if (!StaticUtils.isAccessibilityServiceEnabled(this)) {
            showAccessibilityDialog(this::onBackClicked);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A static nested task that holds the view only weakly, so it does not keep a finished
     * activity alive. onPostExecute drops the result once the reference is cleared.
     */
    public static class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppLockItem>> {
        WeakReference<AppLockView> activityRef;
        WeakReference<String> packageName;


        AppLoadTask(AppLockView view, String packageName) {
            this.activityRef = new WeakReference<AppLockView>(view);
            this.packageName = new WeakReference<String>(packageName);
        }

        @Override
        protected ArrayList<AppLockItem> doInBackground(Void... arg0) {
            // Uses the application context, since the activity is reachable only through the weak
            // reference.
            return getInstalledApps(BelvatorApp.getAppContext(), packageName.get());
        }

        @Override
        protected void onPostExecute(ArrayList<AppLockItem> appItems) {
            AppLockView activity = this.activityRef.get();
            if (activity != null)
                activity.onAppsLoaded(appItems);
        }

        @Override
        protected void onPreExecute() {
            AppLockView activity = this.activityRef.get();
            activity.onLoadStarted();


            super.onPreExecute();
        }
    }

    static class AppNameComparator implements java.util.Comparator<AppLockItem> {
        @Override
        public int compare(AppLockItem a, AppLockItem b) {
            return a.getLabel().toUpperCase().compareTo(b.getLabel().toUpperCase());
        }
    }
}
