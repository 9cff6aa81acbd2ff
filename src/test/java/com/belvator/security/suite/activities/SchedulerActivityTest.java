/*
 * Checks the scheduled scan screen end to end. Turning scheduling on stores the setting, shows the
 * form and logs an activity entry, and a time with days then adds one row with one weekly alarm
 * per day. A form with no day, or a schedule that already exists, is refused with a snackbar.
 * Deleting the row removes the stored item and its alarms. The activity and context fields are set
 * inside the test and read by the add, snackbar and scheduleAlarms helpers, so those helpers work
 * only after the activity is built.
 */
package com.belvator.security.suite.activities;

import static com.belvator.security.suite.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.controller.ScheduledItemController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulerActivityTest {
    private Context context;
    private SchedulerActivity activity;

    @Test
    public void aTimeAndDaysAddAWeeklyScheduleAndDeletingItCancelsItsAlarms() throws Exception {
        context = Fixtures.signInWithPermissions();
        activity = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.schedule_event_layout_event_list_rv);
        // The adapter is attached after a background load, so the test waits for it before
        // touching the list.
        until(() -> list.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.scheduleContainer).getVisibility());

        // the user turns scheduled scans on
        SwitchCompat on = activity.findViewById(R.id.switch_btn);
        // The switch is marked pressed before the click, as a touch would leave it.
        on.setPressed(true);
        on.performClick();
        assertTrue(ApplicationSettings.getInstance().getBoolean(context, "schedulerEnabled"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scheduleContainer).getVisibility());
        // The newest log entry, at index 0, must read the scheduler label and the "on" word,
        // joined by one space.
        assertEquals(context.getString(R.string.actlog_scansch) + " " + context.getString(R.string.opt_on),
                ActivityLogController.getInstance().getAllActivityLogs().get(0).get_description());

        // 09:30 on Monday and Wednesday: one row and one weekly alarm a day
        add(9, 30, R.id.schedule_event_layout_monday_tb, R.id.schedule_event_layout_wednesday_tb);
        until(() -> list.getAdapter().getItemCount() == 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = scheduleAlarms();
        // Two chosen days give two alarms, each firing at 09:30 and repeating every seven days
        // (INTERVAL_DAY * 7).
        assertEquals(2, alarms.size());
        List<Integer> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Only the day of week, hour and minute are compared, since the date of the next
            // Monday or Wednesday depends on when the test runs.
            days.add(at.get(Calendar.DAY_OF_WEEK));
            assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        }
        assertTrue(days.contains(Calendar.MONDAY) && days.contains(Calendar.WEDNESDAY));

        // no day, then the same schedule again, are refused
        add(10, 0);
        assertEquals(context.getString(R.string.schedule_add_failed), snackbar());
        // The same time and days, clicked in the other order, count as the same schedule.
        add(9, 30, R.id.schedule_event_layout_wednesday_tb, R.id.schedule_event_layout_monday_tb);
        assertEquals(context.getString(R.string.schedule_already_exists), snackbar());
        // After both refusals the store still holds the single schedule.
        assertEquals(1, ScheduledItemController.getInstance().getItems(1).size());

        // deleting the row removes it and its alarms
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.scheduled_event_list_item_delete_iv).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // The adapter drops the row at once, but the stored item is polled for before the alarms
        // are checked.
        until(() -> ScheduledItemController.getInstance().getItems(1).isEmpty());
        assertEquals(0, scheduleAlarms().size());
    }

    /** Picks the time in the time picker, toggles the days and taps Add. */
    private void add(int hours, int minutes, int... days) {
        // Clicking the time field opens a TimePickerDialog; updateTime followed by OK sets the
        // time the form will use.
        activity.findViewById(R.id.schedule_event_layout_time_et).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int day : days) {
            activity.findViewById(day).performClick();
        }
        activity.findViewById(R.id.schedule_event_layout_add_button).performClick();
        // Idling the main looper runs the work posted by the Add click, such as showing a
        // snackbar, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbar() {
        // Reads the Material snackbar text from the window's decor view; if no snackbar is shown,
        // text is null and this throws NullPointerException.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduleAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> scans = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Keeps only alarms whose PendingIntent carries the INTENT_ALARM_RECEIVER action, so
            // other alarms the app sets are not counted.
            if ("INTENT_ALARM_RECEIVER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                scans.add(alarm);
            }
        }
        return scans;
    }
}
