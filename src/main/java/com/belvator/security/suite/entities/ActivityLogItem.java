/*
 * Every one of the six fields is final, set only by the constructor and exposed by getters, so an
 * entry cannot change after it is made.
 */
package com.belvator.security.suite.entities;

/**
 * One row of the activity log.
 */
public class ActivityLogItem {
    private final int _id;
    private final String _activityLogTitle;
    private final String _description;
    private final long _date;
    private final String _extraText;
    private final int _activityType;

    /**
     * Argument order is id, title, description, date, extra text, type; description and extraText
     * are both strings, so swapping them compiles without error.
     */
    public ActivityLogItem(int id, String activityLogTitle, String description, long date, String extraText, int activityType) {
        _id = id;
        _activityLogTitle = activityLogTitle;
        _description = description;
        _date = date;
        _extraText = extraText;
        _activityType = activityType;
    }

    public int get_id() {
        return _id;
    }

    public String get_activityLogTitle() {
        return _activityLogTitle;
    }

    public String get_description() {
        return _description;
    }

    public long get_date() {
        return _date;
    }

    public String get_extraText() {
        return _extraText;
    }

    public int get_activityType() {
        return _activityType;
    }
}
