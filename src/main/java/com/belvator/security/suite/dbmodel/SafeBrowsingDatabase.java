package com.belvator.security.suite.dbmodel;

import android.net.Uri;

import com.belvator.security.suite.database.DroidOpenHelper;

/**
 * Name and content URI of the safe_browsing category table (DroidOpenHelper does not create it).
 */
public class SafeBrowsingDatabase {
    public static final Uri URI = Uri.parse("content://" + DroidOpenHelper.AUTHORITY + "/" + getTableName());

    public static String getTableName() {
        return "safe_browsing";
    }
}
