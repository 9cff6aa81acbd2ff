/*
 * Reads and writes text values keyed by name through DbProvider's static resolver, which must be
 * set before the first call or the null field throws. The typed getters and putters wrap the
 * string get and put: they store numbers and booleans as text, and on read they fall back to a
 * default when a key is absent or its text does not parse.
 */
package com.belvator.security.suite.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.database.DroidOpenHelper;

/**
 * The app's one settings store: name/value rows of the application_settings table, read and
 * written through DbProvider's content resolver. A key that was never written reads as null.
 */
public class ApplicationSettings {
    public static final Uri URI = Uri.parse("content://" + DroidOpenHelper.AUTHORITY + "/" + getTableName());

    private static ApplicationSettings instance;

    /**
     * Synchronized so two threads calling first cannot each build an instance.
     */
    public static synchronized ApplicationSettings getInstance() {
        if (instance == null) {
            instance = new ApplicationSettings();
        }
        return instance;
    }

    private ApplicationSettings() {
    }

    public static String getTableName() {
        return "application_settings";
    }

    /**
     * Takes the value column of the first matching row; a null cursor or no row gives null, and
     * the cursor is closed even if reading throws.
     */
    public synchronized String get(Context context, String name) {
        Cursor cursor = DbProvider.contentResolver.query(URI, new String[]{"value"}, "name=?", new String[]{name}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String get(Context context, String name, String defaultValue) {
        String value = get(context, name);
        return value == null ? defaultValue : value;
    }

    /**
     * Updates first and inserts only when no row matched, so repeated writes keep one row per
     * name; synchronized so two puts of a new name through this instance cannot both insert.
     */
    public synchronized void put(Context context, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        if (DbProvider.contentResolver.update(URI, values, "name=?", new String[]{name}) == 0) {
            values.put("name", name);
            DbProvider.contentResolver.insert(URI, values);
        }
    }

    public synchronized void delete(Context context, String name) {
        DbProvider.contentResolver.delete(URI, "name=?", new String[]{name});
    }

    public boolean getBoolean(Context context, String name) {
        return getBoolean(context, name, false);
    }

    /**
     * True for "true" in any letter case or for "1"; any other stored text, such as "yes", gives
     * false.
     */
    public boolean getBoolean(Context context, String name, boolean defaultValue) {
        String value = get(context, name);
        return value == null ? defaultValue : Boolean.parseBoolean(value) || "1".equals(value);
    }

    public void putBoolean(Context context, String name, boolean value) {
        put(context, name, String.valueOf(value));
    }

    public void putBoolean(String name, boolean value) {
        put(null, name, String.valueOf(value));
    }

    public long getLong(Context context, String name) {
        return getLong(context, name, 0);
    }

    /**
     * Long.parseLong throws NumberFormatException on null as well as on bad text, so a missing
     * key, "12x" or an out-of-range number all return the default.
     */
    public long getLong(Context context, String name, long defaultValue) {
        try {
            return Long.parseLong(get(context, name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putLong(Context context, String name, long value) {
        put(context, name, String.valueOf(value));
    }

    /**
     * Narrowed with no range check, so a stored "4294967297" (2^32 + 1) reads as 1.
     */
    public int getInt(Context context, String name, int defaultValue) {
        return (int) getLong(context, name, defaultValue);
    }

    public void putInt(Context context, String name, int value) {
        put(context, name, String.valueOf(value));
    }
}
