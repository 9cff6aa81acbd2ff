package com.belvator.security.suite.dbmodel;

import android.net.Uri;

import com.belvator.security.suite.database.DroidOpenHelper;

/**
 * Name and content URI of the scheduled_item table that DroidOpenHelper creates.
 */
public class ScheduledItemDatabase {
    public static final Uri URI = Uri.parse("content://" + DroidOpenHelper.AUTHORITY + "/" + getTableName());

    public static String getTableName() {
        return "scheduled_item";
    }
}
