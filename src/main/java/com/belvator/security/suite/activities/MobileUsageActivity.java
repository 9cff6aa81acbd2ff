/*
 * Starts GetInstalledApplicationListTask when the screen is created and waits for it to call
 * showApplications, with a progress bar shown until then. A nested ArrayAdapter draws each app
 * with its icon and name, and shows three labels according to the item's permission flags.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.asynctasks.GetInstalledApplicationListTask;
import com.belvator.security.suite.entities.AppAuditItem;

import java.util.ArrayList;

/**
 * The app audit: every installed app, marked with the kinds of permissions it holds (internet,
 * privacy, costs). GetInstalledApplicationListTask reads the apps and hands them back here.
 */
public class MobileUsageActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mobile_usage);
        setTitle(R.string.drawer_mobile_usage);

        // The task is started on every onCreate, so recreating the screen loads the list again.
        new GetInstalledApplicationListTask(this).execute();
    }

    public void showApplications(ArrayList<AppAuditItem> apps) {
        // The progress bar is hidden only here, so it stays visible until the task delivers its
        // result.
        findViewById(R.id.pb_mobile_usage).setVisibility(View.GONE);
        ListView appList = findViewById(R.id.lv_mobile_usage);
        appList.setAdapter(new AppAuditAdapter(this, apps));
    }

    /**
     * Declared static, so the adapter holds no reference to the activity beyond the Context it is
     * given.
     */
    private static class AppAuditAdapter extends ArrayAdapter<AppAuditItem> {

        AppAuditAdapter(Context context, ArrayList<AppAuditItem> apps) {
            super(context, R.layout.app_audit_row, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // The ListView offers recycled rows, and a new row is inflated only when none is
            // offered. Every field is therefore set on each call, so nothing from the previous app
            // remains.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.app_audit_row, parent, false);
            }
            AppAuditItem app = getItem(position);

            ((ImageView) row.findViewById(R.id.img_app_audit_icon)).setImageDrawable(app.get_icon());
            ((TextView) row.findViewById(R.id.txv_app_audit_name)).setText(app.get_appName());
            // Each label is set to VISIBLE or GONE on every bind, because a reused row may still
            // show the last app's labels. GONE also frees the space the label took.
            row.findViewById(R.id.txv_app_audit_internet).setVisibility(app.get_hasInternetPerm() ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.txv_app_audit_privacy).setVisibility(app.get_hasPrivacyControlPerm() ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.txv_app_audit_costs).setVisibility(app.get_hasCostsPerm() ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
