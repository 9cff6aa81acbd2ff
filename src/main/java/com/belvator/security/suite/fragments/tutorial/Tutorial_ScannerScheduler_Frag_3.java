/*
 * Shows the scan-scheduler step of the tutorial: a switch turns the scheduler on, the time layout
 * below it lets a schedule be added, and the stored schedules are listed underneath. The switch
 * state lives in ApplicationSettings under "schedulerEnabled" and decides whether the time layout
 * and its message are visible. The add button passes the page view to
 * ScheduleHandler.computeSchedule, stores the result through ScheduledItemController, arms its
 * alarms and starts GetScheduledEventsTask. That task reloads the items off the main thread and
 * installs a fresh adapter. The same task also runs once when the view is created, so the list
 * reflects what is already stored.
 */
package com.belvator.security.suite.fragments.tutorial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.ScheduledItemController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.engine.droid.scanner.schedule.ScheduleHandler;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItemsAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Tutorial_ScannerScheduler_Frag_3 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_scanner_scheduler3, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        TextView titleTV = view.findViewById(R.id.title);
        TextView title1TV = view.findViewById(R.id.title1);
        TextView title2TV = view.findViewById(R.id.title2);
        titleTV.setText(R.string.tutorial_title);
        title1TV.setText(R.string.module_scanner_scheduler);
        title2TV.setText(R.string.tutorial_lets_set_scheduler_label);
        ScheduleHandler.setupViews(view);
        final TextView textView_setup_scheduler = view.findViewById(R.id.scanner_scheduler_msg_after_enabled);
        // Both views start hidden because the later setChecked call only runs the listener when it
        // changes the switch; with a stored false and an unchecked switch, these lines are what
        // keep the time layout hidden.
        textView_setup_scheduler.setVisibility(View.INVISIBLE);
        final ConstraintLayout setTimeforScanLayout = view.findViewById(R.id.setTimeforScanLayout);
        setTimeforScanLayout.setVisibility(View.INVISIBLE);
        SwitchCompat scannerSw = view.findViewById(R.id.switch1);
        // Each toggle is saved before the views are shown or hidden, so the stored flag and the
        // visibility change together.
        scannerSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setScannerSchedulerStatus(isChecked);
                if (isChecked) {
                    setTimeforScanLayout.setVisibility(View.VISIBLE);
                    textView_setup_scheduler.setVisibility(View.VISIBLE);

                } else {
                    setTimeforScanLayout.setVisibility(View.INVISIBLE);
                    textView_setup_scheduler.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Runs after the listener is attached, so restoring a stored true shows the time layout
        // and writes the same value back.
        scannerSw.setChecked(isScannerSchedulerActive());

        RecyclerView recyclerView = view.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        view.findViewById(R.id.schedule_event_layout_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result from computeSchedule ends the click: nothing is stored and no
                // message is shown.
                ScheduledItem scheduledItem = ScheduleHandler.computeSchedule(view);
                if (scheduledItem != null) {
                    // The returned id picks the outcome: a positive id is the new row, -2000 shows
                    // the add-failed message, and -1000 or any other non-positive value shows the
                    // already-exists message.
                    long id = ScheduledItemController.getInstance().addScheduledItem(scheduledItem);
                    // The id is narrowed to int when set on the item, which keeps only its low 32
                    // bits.
                    if (id > 0) {
                        // INSERT SUCCESSFUL
                        scheduledItem.setId((int) id);
                        // Set up alarms
                        ScheduleHandler.setUpAlarms(scheduledItem);

                        // Reloading through the task rebuilds the list from storage, so it
                        // includes the row just inserted instead of patching the current adapter.
                        new GetScheduledEventsTask(getActivity()).execute();

                        // Scroll after a short delay so the list has been updated first
                        final NestedScrollView scrollView = view.findViewById(R.id.scrollView_scanner_scheduler);
                        scrollView.postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        }, 100);
                    } else if (id == -1000L) {
                        Snackbar.make(view.findViewById(R.id.tutorial_scanner_scheduler3), getString(R.string.schedule_already_exists), Snackbar.LENGTH_LONG).show();
                    } else if (id == -2000L) {
                        Snackbar.make(view.findViewById(R.id.tutorial_scanner_scheduler3), getString(R.string.schedule_add_failed), Snackbar.LENGTH_LONG).show();
                    }else {
                        Snackbar.make(view.findViewById(R.id.tutorial_scanner_scheduler3), getString(R.string.schedule_already_exists), Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Initial load of the stored schedules; it finishes after this method returns, which is
        // why the task finds its views through the activity.
        new GetScheduledEventsTask(getActivity()).execute();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Persists the switch state under "schedulerEnabled"; isScannerSchedulerActive reads the same
     * key with false as the default, so with nothing stored the switch starts off.
     */
    private void setScannerSchedulerStatus(boolean status) {
        ApplicationSettings.getInstance().putBoolean(getActivity(),
                "schedulerEnabled", status);
    }

    private boolean isScannerSchedulerActive() {
        return ApplicationSettings.getInstance()
                .getBoolean(getActivity(),
                        "schedulerEnabled",
                        false);
    }


    /**
     * Loads scheduled items off the main thread. The class is static and holds only a weak
     * reference, so a pending task does not keep the activity alive. If the activity or this page's
     * view is gone when loading ends, the result is dropped.
     */
    private static class GetScheduledEventsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as an empty list, so when getItems throws, the result still shows as no items and
         * the container is hidden.
         */
        private List<ScheduledItem> objects = new ArrayList<>();

        private GetScheduledEventsTask(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        /**
         * Cleared by the garbage collector once nothing else holds the activity; onPostExecute
         * then finds null and skips.
         */
        private WeakReference<Activity> activityWeakReference;

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Runs on a background thread; the list is read only later in onPostExecute on the
                // main thread, after this call has finished.
                objects = ScheduledItemController.getInstance().getItems(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Views are looked up through the activity, so these ids must be in its current
            // layout. A page whose view was destroyed meanwhile drops the result.
            Activity activity = activityWeakReference.get();
            if (activity != null && activity.findViewById(R.id.tutorial_scanner_scheduler3) != null) {

                // An empty list collapses the whole list container with GONE so it takes no space;
                // any items make it visible again.
                if (objects.size() == 0) {
                    activity.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_container_cl)
                            .setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_container_cl)
                            .setVisibility(View.VISIBLE);
                }

                // Runs ScheduleHandler.setupViews again on the page root found through the
                // activity, then replaces the list's adapter with a new one over the loaded items.
                ScheduleHandler.setupViews(activity.findViewById(R.id.tutorial_scanner_scheduler3));

                ((RecyclerView) activity
                        .findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_list_rv))
                        .setAdapter(new ScheduledItemsAdapter(objects));
            }
        }
    }


}
