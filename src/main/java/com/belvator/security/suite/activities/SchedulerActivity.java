/*
 * Shows the scan-scheduler screen. A switch stored under "schedulerEnabled" shows or hides the
 * schedule form and list. The add button turns the form into a ScheduledItem, stores it and sets
 * its alarms, and a background task loads the stored items into the RecyclerView. initViews runs
 * once from onCreate and sets the switch from the stored value before attaching its listener, so
 * the initial state causes no save and no log entry. Each load, at start and after every
 * successful add, resets the form through ScheduleHandler.setupViews and replaces the list
 * adapter.
 */
package com.belvator.security.suite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.droid.scanner.utils.ActivityLogUtils;

import app.base.BaseDrawerActivity;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.engine.droid.scanner.schedule.recyclerview.ScheduledItemsAdapter;

import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;

import com.engine.droid.scanner.schedule.ScheduleHandler;

import com.belvator.security.suite.controller.ScheduledItemController;

import com.belvator.security.suite.utils.Logger;

import com.belvator.security.suite.R;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SchedulerActivity extends BaseDrawerActivity
{
    private final Logger logger = Logger.withTag("(MSS)" + SchedulerActivity.class.getSimpleName());

    /**
     * Defaults to false, so on first launch the scheduler is off and the schedule container is
     * hidden.
     */
    private boolean isSchedulerEnabled()
    {
        return ApplicationSettings.getInstance().getBoolean(getApplicationContext(), "schedulerEnabled", false);
    }

    private void saveSchedulerEnabled(boolean enabled)
    {
        ApplicationSettings.getInstance().putBoolean(getApplicationContext(), "schedulerEnabled", enabled);
    }

    private void initViews()
    {
        View root = findViewById(R.id.schedule_event_layout_root_cl);
        ScheduleHandler.setupViews(root);

        View funcSwitch = findViewById(R.id.schedule_event_layout_func_switch_v);
        SwitchCompat scheduleSwitch = funcSwitch.findViewById(R.id.switch_btn);
        scheduleSwitch.setChecked(isSchedulerEnabled());
        // The listener is not attached yet, so the row is drawn directly to match the stored
        // value.
        updateSchedulerUi(isSchedulerEnabled());
        scheduleSwitch.setOnCheckedChangeListener(this::onSchedulerToggled);

        findViewById(R.id.schedule_event_layout_add_button).setOnClickListener(this::onAddScheduleClick);

        RecyclerView recyclerView = findViewById(R.id.schedule_event_layout_event_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list fills asynchronously; the RecyclerView has no adapter until LoadEventsTask
        // finishes.
        new LoadEventsTask(this).execute();
    }

    /**
     * Every change is saved and redrawn. Only a change made while the user is pressing the switch
     * goes to the activity log, so setChecked calls from code are not logged.
     */
    private void onSchedulerToggled(CompoundButton buttonView, boolean isChecked)
    {
        saveSchedulerEnabled(isChecked);
        updateSchedulerUi(isChecked);
        if (buttonView.isPressed())
        {
            ActivityLogUtils.saveSwitchOptionLog(R.string.actlog_scansch, isChecked);
        }
    }

    /**
     * When on, the description is hidden and the schedule container is shown. When off, the
     * container is hidden and the description explains the feature. In both cases the title is
     * built from the module name with the enabled or disabled format string.
     */
    private void updateSchedulerUi(boolean isOn)
    {
        View switchView = findViewById(R.id.schedule_event_layout_func_switch_v);
        TextView functionalityDescription = switchView.findViewById(R.id.functionality_description);
        TextView functionalityTitle = switchView.findViewById(R.id.title_functionality);
        ConstraintLayout mainLayout = findViewById(R.id.scheduleContainer);

        if (isOn)
        {
            functionalityTitle.setText(getString(R.string.functionality_is_enabled,
                    getString(R.string.module_scanner_scheduler)));
            functionalityDescription.setVisibility(View.GONE);
            functionalityTitle.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
            switchView.setBackgroundColor(getResources().getColor(R.color.blue_3D6AFF));
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
            functionalityTitle.setText(getString(R.string.functionality_is_disabled,
                    getString(R.string.module_scanner_scheduler)));
            functionalityDescription.setText(R.string.scanner_scheduler);
            functionalityDescription.setVisibility(View.VISIBLE);
            functionalityTitle.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
            functionalityDescription.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
            switchView.setBackgroundColor(getResources().getColor(R.color.switch_off));
        }
    }

    /**
     * A null from computeSchedule adds nothing. A positive result is the stored item's id; it is
     * set on the event before setUpAlarms, so the alarms are made for the saved item.
     */
    private void onAddScheduleClick(View v)
    {
        ScheduledItem event = ScheduleHandler.computeSchedule(findViewById(R.id.schedule_event_layout_root_cl));
        if (event != null)
        {
            long result = ScheduledItemController.getInstance().addScheduledItem(event);
            if (result > 0)
            {
                event.setId((int) result);
                ScheduleHandler.setUpAlarms(event);
                // The reload also runs setupViews on the form, which clears the inputs after a
                // successful add.
                new LoadEventsTask(this).execute(); // Refresh list
            } else {
                View errorView = findViewById(R.id.schedule_event_layout_root_cl);
                String message;
                // -2000: adding failed; any other failure means the schedule already exists
                if (result == -1000L || result != -2000L) {
                    message = getString(R.string.schedule_already_exists);
                } else {
                    message = getString(R.string.schedule_add_failed);
                }
                Snackbar.make(errorView, message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.schedule_event_layout);
        setTitle(R.string.module_scanner_scheduler);
        initViews();
    }

    @Override
    public void onResume()
    {
        // The switch and list are not read again on resume; they are set only in initViews and
        // after an add.
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // The dashboard is started with FLAG_ACTIVITY_CLEAR_TOP, and super.onBackPressed is not
        // called. This screen therefore closes only when it sits above a dashboard that the flag
        // clears back to.
        Intent intent = new Intent(SchedulerActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Static, with a weak reference, so a closed activity can be collected while the load runs;
     * onPostExecute skips all UI work once the activity is gone.
     */
    private static class LoadEventsTask extends AsyncTask<Void, Void, Void>
    {
        private final WeakReference<Activity> activityRef;
        /**
         * Starts empty, so when getItems throws, the adapter is built from an empty list.
         */
        private List<ScheduledItem> events = new ArrayList<>();

        private LoadEventsTask(Activity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                events = ScheduledItemController.getInstance().getItems(1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            Activity activity = activityRef.get();
            if (activity != null)
            {
                // Resetting the form here also clears it after an add. The toast appears after
                // every load, including the first one from initViews.
                ScheduleHandler.setupViews(activity.findViewById(R.id.schedule_event_layout_root_cl));
                RecyclerView recyclerView = activity.findViewById(R.id.schedule_event_layout_event_list_rv);
                recyclerView.setAdapter(new ScheduledItemsAdapter(events));
                Toast.makeText(activity, R.string.scheduled_scan_delay, Toast.LENGTH_LONG).show();
            }
        }
    }
}
