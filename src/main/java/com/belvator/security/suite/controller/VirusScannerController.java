/*
 * Stores and reads records of flagged packages through the provider at VirusScannerDatabase.URI,
 * one row per VirusItem with package name, path, virus name, status and an is_source_installed
 * flag. Rows are written by saveVirusItem and saveVirusItems and looked up by package name through
 * virusExists and getVirusName. They are removed by row id, by package name or all at once. Each
 * public instance method is synchronized on the single instance returned by getInstance, so calls
 * from different threads run one at a time.
 */
package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.VirusScannerDatabase;
import com.belvator.security.suite.entities.VirusItem;
import com.belvator.security.suite.utils.Logger;

import java.util.ArrayList;

public class VirusScannerController {

    private static VirusScannerController instance;

    /**
     * The tag is the simple class name with "(MSS)" in front, giving
     * "(MSS)VirusScannerController".
     */
    private final Logger logger = Logger.withTag("(MSS)" + VirusScannerController.class.getSimpleName());


    private VirusScannerController() {
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized VirusScannerController getInstance() {
        if (instance == null) {
            instance = new VirusScannerController();
        }
        return instance;
    }

    /**
     * Inserts each item as its own row, and a null or empty list does nothing. An exception on one
     * insert is printed and the loop moves on, so the remaining items are still saved. No check is
     * made for an existing row with the same package.
     */
    public synchronized void saveVirusItems(ArrayList<VirusItem> virusItems) {

        if (virusItems == null) {
            return;
        }
        if (virusItems.isEmpty()) {
            return;
        }

        for (VirusItem vi : virusItems) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("package_name", vi.get_package_name());
                contentValues.put("package_path", vi.get_package_path());
                contentValues.put("virus_name", vi.get_virus_name());
                contentValues.put("virus_status", vi.get_virus_status());
                contentValues.put("is_source_installed", vi.is_source_installed());
                DbProvider.contentResolver.insert(VirusScannerDatabase.URI, contentValues);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Single-item form of saveVirusItems with the same columns. A null item is ignored, and an
     * insert failure is printed rather than thrown.
     */
    public synchronized void saveVirusItem(VirusItem virusItem) {
        if (virusItem == null) {
            return;
        }

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("package_name", virusItem.get_package_name());
            contentValues.put("package_path", virusItem.get_package_path());
            contentValues.put("virus_name", virusItem.get_virus_name());
            contentValues.put("virus_status", virusItem.get_virus_status());
            contentValues.put("is_source_installed", virusItem.is_source_installed());
            DbProvider.contentResolver.insert(VirusScannerDatabase.URI, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when at least one row has this package_name, which is passed as a bound argument.
     */
    public synchronized boolean virusExists(String packageName) {
        return DbProvider.getRowsCount(VirusScannerDatabase.URI, "package_name" + "=?", new String[]{packageName}) > 0;
    }

    /**
     * Deletes by the id column, the same key that getAllMalwareItems reads into each VirusItem
     * through set_id.
     */
    public synchronized void deleteVirusItem(long itemId) {
        DbProvider.contentResolver.delete(VirusScannerDatabase.URI, "id" + "=?", new String[]{String.valueOf(itemId)});
    }

    /**
     * Removes every row for the package, so any duplicates saved for it are deleted too.
     */
    public synchronized void deleteVirusItem(String packageName) {
        DbProvider.contentResolver.delete(VirusScannerDatabase.URI, "package_name" + "=?", new String[]{packageName});
    }

    /**
     * Logs first, then deletes all rows by passing a null selection.
     */
    public synchronized void deleteAllMalwareItems() {
        logger.log("delete all malware items from db");
        DbProvider.contentResolver.delete(VirusScannerDatabase.URI, null, null);
    }


    /**
     * Returns rows in the provider's default order. is_source_installed is stored as an int, and
     * any nonzero value reads back as true.
     */
    public synchronized ArrayList<VirusItem> getAllMalwareItems() {
        ArrayList<VirusItem> items = new ArrayList<>();

        Cursor cursor = DbProvider.contentResolver.query(VirusScannerDatabase.URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // moveToFirst before the do-while puts the cursor on the row that getCount > 0
                // guarantees, so the loop body reads it before moveToNext advances.
                cursor.moveToFirst();
                long _id;
                String packageName, packagePath, virusName;
                int status;
                boolean isSourceInstalled;
                do {
                    _id = cursor.getLong(cursor.getColumnIndex("id"));
                    packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    packagePath = cursor.getString(cursor.getColumnIndex("package_path"));
                    virusName = cursor.getString(cursor.getColumnIndex("virus_name"));
                    status = cursor.getInt(cursor.getColumnIndex("virus_status"));
                    isSourceInstalled = (cursor.getInt(cursor.getColumnIndex("is_source_installed")) != 0);

                    VirusItem item = new VirusItem();
                    item.set_id(_id);
                    item.set_package_name(packageName);
                    item.set_package_path(packagePath);
                    item.set_virus_name(virusName);
                    item.set_virus_status(status);
                    item.set_source_installed(isSourceInstalled);

                    items.add(item);

                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Matches package_name. Returns "" when no row matches, and the first row's virus_name when
     * several match. A NULL column value comes back from getString as null rather than "".
     */
    public synchronized String getVirusName(String packageName) {
        String result = "";

        Cursor cursor = DbProvider.contentResolver.query(VirusScannerDatabase.URI, null,
                "package_name" + "=?", new String[]{packageName}, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads only the first row's value; the cursor is closed below.
                result = cursor.getString(cursor.getColumnIndex("virus_name"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

}
