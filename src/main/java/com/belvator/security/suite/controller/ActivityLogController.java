/*
 * Records user-visible security events in the activity log table behind ActivityLogDatabase.URI,
 * and reads them back, through the shared content resolver held by DbProvider. Callers reach it
 * through the lazily created single instance. Each insert stamps the current wall-clock time in
 * milliseconds, so reading the log sorted on that column yields entries in the order they were
 * added. The synchronized methods keep concurrent callers of the one instance from interleaving
 * their provider calls.
 */
package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.ActivityLogDatabase;
import com.belvator.security.suite.entities.ActivityLogItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * Both type codes below are stored in the type column by the overload that takes an
 * ActivityLogItem.
 */
public class ActivityLogController {
	public static final int ACTIVITY_TYPE_ANTIPHISHING = 1;
	public static final int ACTIVITY_TYPE_SAFEBROWSING = 2;

	private static ActivityLogController instance;

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static ActivityLogController getInstance() {
		if (instance == null) {
			instance = new ActivityLogController();
		}
		return instance;
	}

	private ActivityLogController() {
	}

	/**
	 * Used for plain text entries: extra is stored as an empty string and type as -1, a value
	 * outside both type constants, so readers can tell these rows apart from typed ones.
	 */
	public synchronized void addActivityLogItem(String appName, String description) {		
		ContentValues values = new ContentValues();
		values.put("item_name", appName);
		values.put("desc_op", description);
		// Epoch milliseconds at the time of the call, not a time taken from the caller.
		values.put("time_op", new Date().getTime());
		values.put("extra", "");
		values.put("type", -1);

		DbProvider.contentResolver.insert(ActivityLogDatabase.URI, values);
	}

	public synchronized void addActivityLogItem(String appName, ActivityLogItem activityLogItem) {
		ContentValues values = new ContentValues();
		values.put("item_name", appName);
		values.put("desc_op", activityLogItem.get_description());
		values.put("time_op", new Date().getTime());
		values.put("extra", activityLogItem.get_extraText());
		values.put("type", activityLogItem.get_activityType());

		DbProvider.contentResolver.insert(ActivityLogDatabase.URI, values);
	}

	public synchronized boolean deleteLogItemById(ActivityLogItem activityLogItem) {
		// Deletes by the item's row id and reports true only when the provider says at least one
		// row was removed, so a stale or already deleted item gives false.
		return DbProvider.contentResolver.delete(ActivityLogDatabase.URI, "id=?", new String[] { String.valueOf(activityLogItem.get_id()) }) > 0;
	}

	public synchronized void deleteAllActivityLog() {
		DbProvider.contentResolver.delete(ActivityLogDatabase.URI, null, null);
	}

	/**
	 * Builds a fresh list on each call, oldest entry first; if the provider returns no cursor or
	 * no rows, the list comes back empty rather than null.
	 */
	public synchronized ArrayList<ActivityLogItem> getAllActivityLogs() {
		ArrayList<ActivityLogItem> activityLogs = new ArrayList<>();

		String sortBy = "time_op" + " ASC";

		Cursor cursor = DbProvider.contentResolver.query(ActivityLogDatabase.URI, null, null, null, sortBy);

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				// The do/while needs a row under the cursor before its first pass, which the count
				// check above guarantees.
				cursor.moveToFirst();

				do {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String itemName = cursor.getString(cursor.getColumnIndex("item_name"));
					String desc = cursor.getString(cursor.getColumnIndex("desc_op"));
					long time = cursor.getLong(cursor.getColumnIndex("time_op"));
					String extra = cursor.getString(cursor.getColumnIndex("extra"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));

					activityLogs.add(new ActivityLogItem(id, itemName, desc, time, extra, type));

				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return activityLogs;
	}
}
