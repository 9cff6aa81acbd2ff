/*
 * Lists installed apps with icon, label and APK size. The list reloads on refresh, on toggling the
 * system-apps checkbox, on every resume and after a result for REQUEST_CODE. Each reload goes
 * through loadApps, which reads the checkbox and, unless a load is already running, starts an
 * AppLoadTask. The task calls getInstalledApps in the background and returns the sorted items
 * through the AppManagerView callbacks, where onLoadStarted shows the progress bar and
 * onAppsLoaded installs a new adapter.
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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.adapters.ApplicationManagerArrayAdapter;
import com.belvator.security.suite.utils.StaticUtils;

import app.base.BaseDrawerActivity;

import model.AppManagerItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewApplicationManagerActivity extends BaseDrawerActivity implements AppManagerView {

    /**
     * Request code matched in onActivityResult; results with any other code go only to the
     * superclass.
     */
    public static int REQUEST_CODE = 11111;


    /**
     * Current adapter, replaced on each non-empty load and notified in onActivityResult.
     */
    ApplicationManagerArrayAdapter adapter;

    AsyncTask loadTask;
    ListView listView;
    TextView emptyView;
    private ProgressBar progressBar;

    private void initViews() {
        emptyView = findViewById(R.id.textView_no_apps_installed);
        progressBar = findViewById(R.id.progressBar_load_installed_apps_list);
        listView = findViewById(R.id.list_view_installed_apps_list);

        ImageView imgRefresh = findViewById(R.id.image_view_refresh);
        imgRefresh.setOnClickListener(this::onRefreshClicked);
        CheckBox chkboxShowSysApps = findViewById(R.id.checkbox_show_system_apps);
        chkboxShowSysApps.setOnCheckedChangeListener(this::onShowSystemAppsChanged);
    }


    /**
     * Returns an empty list when there is no package manager. Because the catch is empty, any
     * exception that escapes the loop returns whatever was collected up to that point. Packages
     * with no ApplicationInfo are skipped.
     */
    private static ArrayList<AppManagerItem> getInstalledApps(Context context, boolean includeSystemApps) {

        PackageManager pm = context.getPackageManager();


        ArrayList<AppManagerItem> appItems = new ArrayList<AppManagerItem>();
        if (pm == null)
            return appItems;

        try {
            List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

            Drawable icon;
            for (int i = 0; i < packs.size(); i++) {

                ApplicationInfo appInfo = packs.get(i).applicationInfo;
                if (appInfo == null)
                    continue;

                // When includeSystemApps is true every package is kept; when false, packages flagged FLAG_SYSTEM
                // are dropped.
                if (includeSystemApps || !isSystemApp(packs.get(i))) {
                    String packageName = appInfo.packageName;

                    String packLabel = pm.getApplicationLabel(appInfo).toString();

                    // Size is the APK length in KiB, for example 3,145,728 bytes gives 3072.0. It
                    // stays 0 when the source file does not exist.
                    double size = 0;
                    File file = new File(appInfo.sourceDir);
                    if (file.exists())
                        size = file.length() / 1024.0;
                    try {
                        // An icon that fails to load is stored as null and the item is still
                        // added.
                        icon = appInfo.loadIcon(pm);
                    } catch (Exception e) {
                        icon = null;
                    }

                    AppManagerItem appItem = new AppManagerItem();
                    appItem.setIcon(icon);
                    appItem.setLabel(packLabel);
                    appItem.setSize(size);
                    appItem.setPackageName(packageName);

                    appItems.add(appItem);

                }

            }
        } catch (Exception e) {
        }

        if (appItems.size() > 0)
            Collections.sort(appItems, new AppNameComparator());

        return appItems;
    }


    private void loadApps() {
        // Only a RUNNING task blocks a new load. A refresh click or checkbox change during a load
        // does nothing here, and the running load keeps the system-app setting it started with.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {

            CheckBox chkboxShowSysApps = findViewById(R.id.checkbox_show_system_apps);
            boolean showSystemApps = chkboxShowSysApps.isChecked();

            loadTask = new AppLoadTask(this, showSystemApps)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private void onRefreshClicked(View view) {
        loadApps();
    }

    private void onShowSystemAppsChanged(CompoundButton buttonView, boolean isChecked) {
        loadApps();
    }


    /**
     * A new adapter is built for each non-empty result. With no items the empty text shows and the
     * list stays hidden.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppManagerItem> appItems) {
        progressBar.setVisibility(View.GONE);
        if (appItems != null && appItems.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            adapter = new ApplicationManagerArrayAdapter(this,
                    R.layout.application_manager_row_item, appItems);

            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // Also hides the empty text, so a reload after an empty result shows only the progress
        // bar.
        emptyView.setVisibility(View.GONE);

    }


    /**
     * For REQUEST_CODE results, notifies the current adapter and starts a reload. The package name
     * and position come from this activity's own intent extras, not from data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {


            String packageName = getIntent().getStringExtra("packageName");
            getIntent().getIntExtra("position", -1);
            if (adapter != null)
                adapter.notifyDataSetChanged();

            loadApps();

            if (resultCode == RESULT_OK && !StaticUtils.isAppInstalled(this, packageName)) {
                StaticUtils.getAppName(this, packageName);
            }
        }
    }

    /**
     * Labels are compared upper-cased, making the order case-insensitive.
     */
    static class AppNameComparator implements java.util.Comparator<AppManagerItem> {
        @Override
        public int compare(AppManagerItem a, AppManagerItem b) {
            return a.getLabel().toUpperCase().compareTo(b.getLabel().toUpperCase());
        }
    }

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

        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setHomeButtonEnabled(true);
        setTitle(R.string.app_manager_long_name);
        View view = inflater.inflate(R.layout.activity_new_application_manager,
                null, false);
        drawerLayout.addView(view, 0);
        initViews();
        loadApps();
    }

    @Override
    public void onResume() {
        // Also runs right after onCreate. By then the task started there is usually RUNNING, and
        // in that case this call starts nothing new.
        loadApps();
        super.onResume();
    }


    /**
     * Holds the view weakly and fixes the system-app choice when the task is built; results reach
     * the view only while it is still referenced.
     */
    public static class AppLoadTask extends AsyncTask<Void, Void, ArrayList<AppManagerItem>> {
        WeakReference<AppManagerView> activityRef;
        private final boolean includeSystemApps;


        AppLoadTask(AppManagerView view, boolean includeSystemApps) {
            this.activityRef = new WeakReference<AppManagerView>(view);
            this.includeSystemApps = includeSystemApps;
        }

        @Override
        protected ArrayList<AppManagerItem> doInBackground(Void... arg0) {
            // Uses the application context, since the view is held only through a weak reference.
            return getInstalledApps(BelvatorApp.getAppContext(), includeSystemApps);
        }

        @Override
        protected void onPostExecute(ArrayList<AppManagerItem> appItems) {
            AppManagerView activity = this.activityRef.get();
            if (activity != null)
                activity.onAppsLoaded(appItems);


        }

        @Override
        protected void onPreExecute() {
            AppManagerView activity = this.activityRef.get();
            activity.onLoadStarted();


            super.onPreExecute();
        }
    }
}
