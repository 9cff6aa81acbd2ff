/*
 * Manages the recipient list kept in the provider at SimProtectionDatabase.URI, one row per
 * recipient with a name, an email address or phone number, and a rectype saying which of the two
 * it is. Items are written by addSimProtectItem and updateSimRecipientItem, read whole by
 * getAllSimRecipients or as bare addresses by getRecipientsByType, and removed singly or all at
 * once. Rows are keyed by an id column, which the update and delete methods match against. All
 * public methods are synchronized on the single instance.
 */
package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.SimProtectionDatabase;
import com.belvator.security.suite.entities.SimProtectionRecipientItem;

import java.util.ArrayList;

/**
 * Recipient name|E-Mail Address or Phone Number|type
 */

public class SimProtectionController {

    /**
     * Values stored in the rectype column: the input type of the address field.
     */
    public static final int EMAIL_TYPE = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    public static final int PHONE_TYPE = InputType.TYPE_CLASS_PHONE;

    private static SimProtectionController instance;


    private SimProtectionController() {
    }

    public static SimProtectionController getInstance() {
        if (instance == null) {
            instance = new SimProtectionController();
        }
        return instance;
    }


    /**
     * Returns true when the provider hands back a URI whose last path segment is an id other than
     * -1, and false when the insert URI is null.
     */
    public synchronized boolean addSimProtectItem(SimProtectionRecipientItem simProtectionRecipientItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("recname", simProtectionRecipientItem.getRecipientName());
        contentValues.put("rectype", simProtectionRecipientItem.getRecipientType());
        contentValues.put("recEmailOrNumber", simProtectionRecipientItem.getRecipientPhoneOrMail());

        Uri insertUri = DbProvider.contentResolver.insert(SimProtectionDatabase.URI, contentValues);
        if (insertUri != null) {
            // Long.valueOf throws NumberFormatException if the last segment is not a number, and
            // that exception is not caught here.
            return Long.valueOf(insertUri.getLastPathSegment()) != -1;
        }

        return false;
    }


    public synchronized void deleteAllSimRecipients() {
        // A null selection with null arguments removes every recipient row.
        DbProvider.contentResolver.delete(SimProtectionDatabase.URI, null, null);
    }

    /**
     * Ordered by rectype ascending, so PHONE_TYPE (3) rows come before EMAIL_TYPE (32) rows. The
     * key is read from the "id" column. Returns an empty list when there are no rows or the cursor
     * is null.
     */
    public synchronized ArrayList<SimProtectionRecipientItem> getAllSimRecipients() {
        ArrayList<SimProtectionRecipientItem> recipientItems = new ArrayList<>();

        Cursor cursor = DbProvider.contentResolver.query(SimProtectionDatabase.URI, null, null,
                null, ("rectype" + " ASC"));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long _id;
                String recipientName, recipientEmailOrPhone;
                int type;


                // A do-while fits here because moveToFirst above has already placed the cursor on
                // the first row, and getCount > 0 guarantees that row exists.
                do {
                    _id = cursor.getLong(cursor.getColumnIndex("id"));
                    recipientName = cursor.getString(cursor.getColumnIndex("recname"));
                    recipientEmailOrPhone = cursor.getString(cursor.getColumnIndex("recEmailOrNumber"));
                    type = cursor.getInt(cursor.getColumnIndex("rectype"));

                    SimProtectionRecipientItem simItem = new SimProtectionRecipientItem();
                    simItem.set_id(_id);
                    simItem.setRecipientName(recipientName);
                    simItem.setRecipientPhoneOrMail(recipientEmailOrPhone);
                    simItem.setRecipientType(type);

                    recipientItems.add(simItem);

                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return recipientItems;
    }


    /**
     * Returns only the recEmailOrNumber values of rows whose rectype equals recType, in the
     * provider's default order. For example, passing EMAIL_TYPE yields the stored email addresses.
     */
    public synchronized ArrayList<String> getRecipientsByType(int recType) {
        ArrayList<String> items = new ArrayList<>();

        Cursor cursor = DbProvider.contentResolver.query(SimProtectionDatabase.URI, null, " " + "rectype" + "=? ",
                new String[]{String.valueOf(recType)}, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String email;
                do {
                    email = cursor.getString(cursor
                            .getColumnIndex("recEmailOrNumber"));
                    items.add(email);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }


    public synchronized void deleteById(long id) {
        // The id is a long, so concatenating it gives a plain numeric condition such as " id = 7".
        String where = " id = " + id;
        DbProvider.contentResolver.delete(SimProtectionDatabase.URI, where, null);
    }


    /**
     * Overwrites name, address and type of the row whose id equals the item's get_id(). If no row
     * has that id, nothing changes.
     */
    public synchronized void updateSimRecipientItem(SimProtectionRecipientItem updatedItem) {
        ContentValues values = new ContentValues();
        values.put("recname", updatedItem.getRecipientName());
        values.put("recEmailOrNumber", updatedItem.getRecipientPhoneOrMail());
        values.put("rectype", updatedItem.getRecipientType());

        String where = " id = " + updatedItem.get_id();
        DbProvider.contentResolver.update(SimProtectionDatabase.URI, values, where, null);

    }


    /**
     * Counts every row with no selection, so any stored recipient makes this true.
     */
    public synchronized boolean existItems() {
        return DbProvider.getRowsCount(SimProtectionDatabase.URI, null, null) > 0;
    }
}
