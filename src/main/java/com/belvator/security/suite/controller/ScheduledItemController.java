/*
 * Keeps recurring schedule entries in the provider at ScheduledItemDatabase.URI. Each row holds a
 * type, an hour, a minute and a seven-character days string of '1' and '0' flags. addScheduledItem
 * encodes the days array into that string and getItems decodes it back, so both depend on the same
 * one-position-per-day layout. Every public method is synchronized on the one instance from
 * getInstance.
 */
package com.belvator.security.suite.controller;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.ScheduledItemDatabase;
import com.engine.droid.scanner.schedule.recyclerview.ScheduledItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduledItemController {

    private static ScheduledItemController instance;

    private ScheduledItemController() {
    }

    public static ScheduledItemController getInstance() {
        if (instance == null) {
            instance = new ScheduledItemController();
        }
        return instance;
    }

    public synchronized void deleteItemById(long id) {
        // Removes the row whose _id matches, passing the id as a bound argument rather than
        // writing it into the selection.
        DbProvider.contentResolver.delete(ScheduledItemDatabase.URI, "_id = ?", new String[]{String.valueOf(id)});
    }


    /**
     * True when at least one day flag is set. An all-false or empty days array gives false, which
     * addScheduledItem turns into its -2000 result.
     */
    private static boolean checkItemData(ScheduledItem scheduledItem) {
        boolean result = false;

        for (boolean d : scheduledItem.getDays()) {
            if (d) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Writes one character per flag in array order, so {true,false,true,false,false,false,false}
     * becomes "1010000", the same form that is stored in the days column.
     */
    private static String getDaysFromBoolean(boolean[] booleans) {
        StringBuilder builder = new StringBuilder();

        for (boolean d : booleans) {
            builder.append((d ? "1" : "0"));
        }

        return builder.toString();
    }


    /**
     * Returns the new row id, -2000 when no day is selected, or -1000 when a row with the same
     * type, days, hours and minutes already exists. An exception during these checks is printed
     * and the insert still goes ahead.
     */
    public synchronized long addScheduledItem(ScheduledItem scheduledItem) {
        long id = 0;
        Cursor cursor = null;

        try {
            if (!checkItemData(scheduledItem)) {
                return -2000;
            }

            cursor = DbProvider.contentResolver.query(ScheduledItemDatabase.URI, null, "type = ? AND days = ? AND hours = ? AND minutes = ?",
                    new String[]{String.valueOf(scheduledItem.getType()), getDaysFromBoolean(scheduledItem.getDays()), String.valueOf(scheduledItem.getHours()), String.valueOf(scheduledItem.getMinutes())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return -1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("type", scheduledItem.getType());
        values.put("hours", scheduledItem.getHours());
        values.put("minutes", scheduledItem.getMinutes());
        StringBuilder builder = new StringBuilder();
        // Builds the days string the same way as getDaysFromBoolean, so a stored row can later
        // match the duplicate query above.
        for (boolean d : scheduledItem.getDays()) {
            builder.append((d ? "1" : "0"));
        }
        Log.e("saving", builder.toString());
        values.put("days", builder.toString());

        id = ContentUris.parseId(DbProvider.contentResolver.insert(ScheduledItemDatabase.URI, values));

        return id;
    }


    /**
     * True only when a row with this _id exists. A failed query is printed and reported as false.
     */
    public synchronized Boolean isItemScheduled(long itemId) {
        boolean result = false;
        Cursor cursor = null;

        try {
            cursor = DbProvider.contentResolver.query(ScheduledItemDatabase.URI, null, "_id = ?",
                    new String[]{String.valueOf(itemId)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return result;
    }

    /**
     * Returns rows of the given type, highest _id first, or an empty list when none match or the
     * query fails.
     */
    public synchronized List<ScheduledItem> getItems(int type) {

        List<ScheduledItem> scheduledItems = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = DbProvider.contentResolver.query(ScheduledItemDatabase.URI, null, "type = ?",
                    new String[]{String.valueOf(type)}, "_id DESC");

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ScheduledItem scheduledItem = new ScheduledItem(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getInt(cursor.getColumnIndex("type")),
                            cursor.getInt(cursor.getColumnIndex("hours")),
                            cursor.getInt(cursor.getColumnIndex("minutes")));

                    String dayOfWeeks = cursor.getString(cursor.getColumnIndex("days"));
                    Log.e("reading", dayOfWeeks);

                    // Reads the first seven characters of the days string. A shorter string throws
                    // inside the loop, and the catch below ends it, returning only the items read
                    // so far.
                    boolean[] days = new boolean[]{dayOfWeeks.charAt(0) == '1', dayOfWeeks.charAt(1) == '1', dayOfWeeks.charAt(2) == '1',
                            dayOfWeeks.charAt(3) == '1', dayOfWeeks.charAt(4) == '1', dayOfWeeks.charAt(5) == '1', dayOfWeeks.charAt(6) == '1'};
                    scheduledItem.setDays(days);
                    scheduledItems.add(scheduledItem);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return scheduledItems;

    }
}
