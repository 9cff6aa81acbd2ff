/*
 * A tutorial page for scheduled scans. onViewCreated sets the headers, lets ScheduleHandler
 * prepare the schedule views, ties the scheduler switch to the stored "schedulerEnabled" flag and
 * to the visibility of the time layout and message, and starts a background load of saved
 * schedules. The add button builds a ScheduledItem from the views, stores it and sets its alarms,
 * then reloads the list. Failures are reported in a Snackbar. ScheduleLoadTask reads items off the
 * main thread and fills the RecyclerView through the activity's view tree when it finishes.
 */
package app.tutorial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.belvator.security.suite.R;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.belvator.security.suite.controller.ScheduledItemController;
import com.engine.droid.scanner.schedule.ScheduleHandler;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItemsAdapter;

public class SchedulerTutorialFragment extends Fragment {

    /**
     * Defaults to false when the flag has never been stored.
     */
    private boolean isSchedulerEnabled() {
        return ApplicationSettings.getInstance().getBoolean(this.getActivity(), "schedulerEnabled", false);
    }

    /**
     * Stores the new state and shows or hides the time layout and the after-saving message
     * together, so the two never get out of step.
     */
    private void onSchedulerToggled(ConstraintLayout layout, TextView scheduleMessage, CompoundButton compoundButton, boolean isChecked) {
        saveSchedulerEnabled(isChecked);

        // INVISIBLE, not GONE, keeps the hidden views' space in the layout.
        int viewState = isChecked ? View.VISIBLE : View.INVISIBLE;

        layout.setVisibility(viewState);

        scheduleMessage.setVisibility(viewState);
    }

    private static void scrollDown (NestedScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * computeSchedule reads the schedule from the page's views and returns null when it cannot
     * build one, in which case nothing happens. addScheduledItem returns a positive id on success.
     * Otherwise -1000 means the schedule already exists and -2000 means an error.
     */
    private void onAddScheduleClicked(View rootView, View addButtonView) {
        final ScheduledItem event = ScheduleHandler.computeSchedule(rootView);

        if (event != null) {
            long inserted = ScheduledItemController.getInstance().addScheduledItem(event);

            if (inserted > 0) {
                // The new id is stored on the item before setUpAlarms uses it. The long is cast to
                // int, so ids above Integer.MAX_VALUE would wrap.
                event.setId((int)inserted);
                ScheduleHandler.setUpAlarms(event);
                // Reloads the whole list in the background, so the new item appears once the task
                // finishes.
                new ScheduleLoadTask(this.getActivity()).execute();
                final NestedScrollView rootScrollView = rootView.findViewById(R.id.scrollView_scanner_scheduler);
                // The scroll is posted with a 100 ms delay rather than run inside the click
                // handler.
                rootScrollView.postDelayed(() -> scrollDown(rootScrollView), 100);
            } else {
                // Only -2000 switches the message to schedule_add_failed. -1000 and any other
                // non-positive value keep schedule_already_exists. Every branch anchors the
                // Snackbar to the same root view.
                View snackBarAnchorView = null;
                int msgID = R.string.schedule_already_exists;

                if (inserted == -1000) {
                    //aready exists
                    snackBarAnchorView = rootView.findViewById(R.id.tutorial_scanner_scheduler3);
                } else if (inserted == -2000) {
                    //error
                    snackBarAnchorView = rootView.findViewById(R.id.tutorial_scanner_scheduler3);
                    msgID = R.string.schedule_add_failed;
                } else {
                    //error
                    snackBarAnchorView = rootView.findViewById(R.id.tutorial_scanner_scheduler3);
                }

                Snackbar.make(
                        snackBarAnchorView,
                        this.getString(msgID),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The write to the stored flag that isSchedulerEnabled reads.
     */
    private void saveSchedulerEnabled(boolean isEnabled) {
        ApplicationSettings.getInstance().putBoolean(this.getActivity(), "schedulerEnabled", isEnabled);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //Update UI text
        TextView tutTitle = view.findViewById(R.id.title);
        TextView title1 = view.findViewById(R.id.title1);
        TextView title2 = view.findViewById(R.id.title2);
        tutTitle.setText(R.string.tutorial_title);
        title1.setText(R.string.module_scanner_scheduler);
        title2.setText(R.string.tutorial_lets_set_scheduler_label);
        // Called before the switch and list are set up; onPostExecute calls it again on the root
        // once the items are loaded.
        ScheduleHandler.setupViews(view);

        final TextView msgAfterSaving = view.findViewById(R.id.scanner_scheduler_msg_after_enabled);
        // Both start hidden, and only a change of the switch to checked reveals them through
        // onSchedulerToggled.
        msgAfterSaving.setVisibility(View.INVISIBLE);
        final ConstraintLayout setTimeLayout = view.findViewById(R.id.setTimeforScanLayout);
        setTimeLayout.setVisibility(View.INVISIBLE);
        final SwitchCompat schedulerSwitch = view.findViewById(R.id.switch1);

        // The listener is attached before setChecked below, so restoring an enabled state runs
        // onSchedulerToggled and shows the time layout and message. It also saves the same value
        // again.
        schedulerSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onSchedulerToggled(setTimeLayout, msgAfterSaving, compoundButton, isChecked));

        schedulerSwitch.setChecked(this.isSchedulerEnabled());

        RecyclerView scheduledItemsList = view.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_list_rv);
        scheduledItemsList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        View scheduleAddButton = view.findViewById(R.id.schedule_event_layout_add_button);
        // The whole page view is passed in, since computeSchedule and the scroll lookup need the
        // root rather than the button.
        scheduleAddButton.setOnClickListener(v -> onAddScheduleClicked(view, v));

        //load scheduled items
        new ScheduleLoadTask(this.getActivity()).execute();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_tutorial_scanner_scheduler3,container,false);
    }

    /**
     * Static with a WeakReference so a pending task does not keep the activity alive. If the
     * activity or this page's view is gone by onPostExecute, the result is dropped.
     */
    private static class ScheduleLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as an empty list, so if loading throws, onPostExecute still runs and treats the
         * result as having no schedules.
         */
        private List<ScheduledItem> schedules = new ArrayList<>();
        private final WeakReference<Activity> activityRef;

        private ScheduleLoadTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread. Any exception is printed and leaves the empty list in
                // place.
                schedules = ScheduledItemController.getInstance().getItems(1);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Views are looked up through the activity, so the fragment's view must be attached to
            // it when the task finishes; a page left meanwhile drops the result.
            Activity activity = activityRef.get();

            // Views are looked up through the activity, so this page's root must be attached when
            // the task finishes; a page left in the meantime drops the result.
            if (activity != null && activity.findViewById(R.id.tutorial_scanner_scheduler3) != null) {
                // With no schedules the list container is GONE, so it takes no space; with one or
                // more it is shown.
                if (schedules.size() == 0) {
                    activity.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_container_cl).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_container_cl).setVisibility(View.VISIBLE);
                }

                // Runs the view setup again on the page root after loading, then sets a new
                // adapter holding the loaded items on the list.
                ScheduleHandler.setupViews(activity.findViewById(R.id.tutorial_scanner_scheduler3));

                final ScheduledItemsAdapter adapter = new ScheduledItemsAdapter(schedules);
                RecyclerView scheduledItemsList = activity.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_list_rv);
                scheduledItemsList.setAdapter(adapter);
            }
        }
    }

}
