package com.engine.droid.scanner.schedule.recyclerview;

/**
 * A weekly scan schedule: a time of day and the days of the week (index 0 is Sunday) it runs on.
 * Type 1 marks a virus scan schedule, the only kind the lists read.
 */
public class ScheduledItem {
    private int id;
    private final int type;
    private final int hours;
    private final int minutes;
    private boolean[] days = new boolean[7];

    public ScheduledItem(int hours, int minutes) {
        this(0, 1, hours, minutes);
    }

    public ScheduledItem(int id, int type, int hours, int minutes) {
        this.id = id;
        this.type = type;
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public boolean[] getDays() {
        return days;
    }

    public void setDays(boolean[] days) {
        this.days = days;
    }

    public boolean getDay(int index) {
        return days[index];
    }

    public void setDay(int index, boolean on) {
        days[index] = on;
    }
}
