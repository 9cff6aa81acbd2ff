/*
 * Backs a schedule editor view made of a time field and seven day toggles, turns its state into a
 * ScheduledItem, and registers or cancels weekly repeating scanner alarms for such items.
 * setupViews resets the view, computeSchedule reads it back, setUpAlarms posts one AlarmManager
 * broadcast to EngineScannerReceiver per checked day, and removeAlarm cancels them. Day index 0 to
 * 6 means Sunday to Saturday in the toggles read by computeSchedule, in getDayIndex and in the
 * request code id * 7 + day. The scheduling and cancelling sides must therefore keep the same
 * action, receiver and code formula.
 */
package com.engine.droid.scanner.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.utils.Logger;
import com.engine.droid.scanner.engine.EngineScannerReceiver;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;

import java.util.Calendar;

public class ScheduleHandler {
    private static final Logger logger = Logger.withTag("(MSS)" + ScheduleHandler.class.getSimpleName());
    /**
     * Placeholder shown in the time field until a time is picked; computeSchedule treats it as
     * meaning no time was chosen.
     */
    private static final String defaultTimeValue = "__ : __";

    public static void setupViews(View container) {

        final TextView timeEditText = container.findViewById(R.id.schedule_event_layout_time_et);
        // Resets the field to the placeholder and, below, every day toggle to off, so a reused
        // view starts empty.
        timeEditText.setText(defaultTimeValue);
        timeEditText.setOnClickListener(view -> {
            TimePickerDialog timePicker;
            // The picker opens at 00:00 in 24-hour mode each time, not at the time currently
            // shown.
            timePicker = new TimePickerDialog(container.getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    // Zero-pads each part to two digits, so hour 7 and minute 5 become "07:05",
                    // the form that computeSchedule splits on the colon.
                    timeEditText.setText((selectedHour < 10 ? "0" + selectedHour : selectedHour) + ":" + (selectedMinute < 10 ? ("0" + selectedMinute) : selectedMinute));
                }
            }, 0, 0, true);//Yes 24 hour time
            timePicker.setTitle(container.getContext().getString(R.string.select_time));
            timePicker.show();
        });

        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_sunday_tb)).setChecked(false);
        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_monday_tb)).setChecked(false);
        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_tuesday_tb)).setChecked(false);
        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_wednesday_tb)).setChecked(false);
        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_thursday_tb)).setChecked(false);
        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_friday_tb)).setChecked(false);
        ((ToggleButton) container.findViewById(R.id.schedule_event_layout_saturday_tb)).setChecked(false);
    }

    public static ScheduledItem computeSchedule(View view) {
        try {
            TextView timeEditText = view.findViewById(R.id.schedule_event_layout_time_et);
            // While the placeholder is still shown no time was picked, and null is returned
            // instead of an item.
            if (timeEditText.getText().equals(defaultTimeValue)) {
                return null;
            }
            String time = timeEditText.getText().toString();
            String[] values = time.split(":");

            // For "07:05" the parts "07" and "05" give 7 and 5; text that does not split into two
            // integers throws and ends in the catch below, which also returns null.
            int hours = Integer.parseInt(values[0]);
            int minutes = Integer.parseInt(values[1]);

            ScheduledItem item = new ScheduledItem(hours, minutes);
            // Toggle order Sunday to Saturday gives day indexes 0 to 6, the same indexes
            // scheduleAlarm maps through getDayIndex.
            item.setDay(0, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_sunday_tb)).isChecked());
            item.setDay(1, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_monday_tb)).isChecked());
            item.setDay(2, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_tuesday_tb)).isChecked());
            item.setDay(3, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_wednesday_tb)).isChecked());
            item.setDay(4, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_thursday_tb)).isChecked());
            item.setDay(5, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_friday_tb)).isChecked());
            item.setDay(6, ((ToggleButton) view.findViewById(R.id.schedule_event_layout_saturday_tb)).isChecked());


            return item;
         } catch (Exception e) {
            // Any failure, such as a missing view or a parse error, is printed and reported as
            // null, so callers must handle a null item.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * For each checked day, sets an alarm at hours:minutes on that weekday that repeats every 7
     * days. Each day's alarm uses request code id * 7 + day, which removeAlarm cancels.
     */
    private static void scheduleAlarm(boolean[] days, final int hours, final int minutes, final int id) {
        // days must hold at least seven entries; unchecked days are skipped, so only checked days
        // get an alarm.
        for (int i = 0; i < 7; i++) {
            Context context = BelvatorApp.getAppContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // now is truncated to the minute while alarmTime keeps the current seconds. A target in
            // the current minute is therefore not before now and stays in this week.
            Calendar now = Calendar.getInstance();
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            Calendar alarmTime = Calendar.getInstance();

            if (days[i]) {
                // Setting DAY_OF_WEEK keeps the calendar in its current week, whose first day
                // depends on the locale, so the target can fall before today.
                alarmTime.set(Calendar.DAY_OF_WEEK, getDayIndex(i));
                alarmTime.set(Calendar.HOUR_OF_DAY, hours);
                alarmTime.set(Calendar.MINUTE, minutes);

                // Example: on Wednesday at 10:00 a Monday 09:00 target lands on this week's
                // Monday, which is before now, so it moves on to next Monday.
                if (alarmTime.before(now)) {
                    alarmTime.add(Calendar.WEEK_OF_YEAR, 1);
                    Log.d("giorno ", alarmTime.toString());
                }

                Intent intent = new Intent(context, EngineScannerReceiver.class);
                intent.setAction("INTENT_ALARM_RECEIVER");
                // The request code is derived from the schedule id and the day, so each day's
                // PendingIntent is distinct and removeAlarm can find it again.
                intent.putExtra("ID_ALARM", id);
                // DAY_ALARM carries the Calendar constant from getDayIndex, not the 0 to 6 index
                // used in the request code.
                intent.putExtra("DAY_ALARM", getDayIndex(i));
                intent.putExtra("HOUR_ALARM", hours);
                intent.putExtra("MIN_ALARM", minutes);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same code. For id 3 and Tuesday (i = 2) the code is 23, and non-negative ids
                // give each id and day pair its own code.
                PendingIntent pi = PendingIntent.getBroadcast(context, id * 7 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                logger.log("alarm PendindIntent id " + alarmTime.getTimeInMillis());
                if (alarmManager != null) {
                    logger.log("alarm with id " + id + i + " index i " + i + " id+i " + (id + i) + " scheduled for day " + getDayIndex(i) + " hours " + hours + " minutes " + minutes + " time ms :" + alarmTime.getTimeInMillis());
                    // RTC_WAKEUP uses wall-clock time and wakes the device, and the seven-day
                    // interval makes each day's alarm weekly. Without an AlarmManager nothing is
                    // scheduled and no error is raised.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pi);
                }
            }
        }
    }

    public static void setUpAlarms(ScheduledItem item) {
        // The item needs its final id before this call, since request codes derive from it. Days
        // that are no longer checked keep any alarm set earlier unless removeAlarm runs first.
        scheduleAlarm(item.getDays(), item.getHours(), item.getMinutes(), item.getId());
    }



    /**
     * Cancels the PendingIntents that match this action, this target and the request codes of the
     * item's seven days.
     */
    public static void removeAlarm(ScheduledItem item) {
        // No extras are set because PendingIntent matching ignores extras; action, target and
        // request code are enough to find the alarm.
        Intent intent = new Intent(BelvatorApp.getAppContext(), EngineScannerReceiver.class);
        intent.setAction("INTENT_ALARM_RECEIVER");
        AlarmManager alarmManager = (AlarmManager) BelvatorApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            for (int i = 0; i < 7; i++) {
                // All seven codes are cancelled whether or not each day was checked; cancelling a
                // code that has no alarm has no effect.
                PendingIntent pi = PendingIntent.getBroadcast(BelvatorApp.getAppContext(), item.getId() * 7 + i, intent, PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pi);
            }
            logger.log("removed alarm with id " + item.getId());
        }
    }


    /**
     * Maps index 0 to 6 to Calendar.SUNDAY through Calendar.SATURDAY; any other value falls back
     * to Sunday.
     */
    private static int getDayIndex(int day) {
        switch (day) {
            case 0:
                return Calendar.SUNDAY;
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 3:
                return Calendar.WEDNESDAY;
            case 4:
                return Calendar.THURSDAY;
            case 5:
                return Calendar.FRIDAY;
            case 6:
                return Calendar.SATURDAY;

            default:
                return Calendar.SUNDAY;
        }
    }

}
