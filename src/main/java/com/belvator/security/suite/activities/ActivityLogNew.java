/*
 * Lists every entry from ActivityLogController in a ListView through ActivityLogAdapter, and shows
 * an empty-state view when there are none. The adapter calls back after a row's delete attempt,
 * and the screen turns the outcome into a toast.
 */
package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.belvator.security.suite.R;
import com.belvator.security.suite.adapters.ActivityLogAdapter;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.entities.ActivityLogItem;

/**
 * The activity log: every logged event, oldest first, each with its own delete button.
 */
public class ActivityLogNew extends BaseDrawerActivity {

    private ActivityLogAdapter activityLogAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_log_new);
        setTitle(R.string.drawer_activity_log);

        ListView logList = findViewById(R.id.lv_activity_log);
        logList.setEmptyView(findViewById(R.id.txv_activity_log_empty));
        // The log is read once, when the screen is created, and handed to the adapter together
        // with the delete callback.
        activityLogAdapter = new ActivityLogAdapter(this, R.layout.activity_log_item,
                ActivityLogController.getInstance().getAllActivityLogs(), this::onLogItemDeleted);
        logList.setAdapter(activityLogAdapter);
    }

    // The adapter drops the row only when the database delete worked.
    private void onLogItemDeleted(ActivityLogItem item) {
        // getPosition returns -1 for an item the adapter no longer holds. So a negative position
        // means the row was dropped, and the delete worked.
        boolean deleted = activityLogAdapter.getPosition(item) < 0;
        Toast.makeText(this, deleted ? R.string.activity_log_item_deleted : R.string.activity_log_item_not_deleted,
                Toast.LENGTH_SHORT).show();
    }
}
