package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.QuarantineDatabase;
import com.belvator.security.suite.entities.QuarantineItem;

import java.util.ArrayList;

public class QuarantineController {

	private static QuarantineController instance;

	public static QuarantineController getInstance() {
		if (instance == null) {
			instance = new QuarantineController();
		}
		return instance;
	}

	private QuarantineController() {
	}

	public synchronized boolean addQuarantineItem(QuarantineItem quarantineItem) {		
		ContentValues values = new ContentValues();
		// The entity's file name is stored in the app_name column, and is read back from there as
		// the item's app name.
		values.put("app_name", quarantineItem.get_fileName());
		values.put("desc_op", quarantineItem.get_description());
		values.put("time_op", quarantineItem.get_date());
		values.put("file_path", quarantineItem.get_originalFilePath());
		values.put("packagename", quarantineItem.get_packageName());
		// Stored as 1 or 0; the reader maps any non-zero value back to true.
		values.put("is_installed_app", quarantineItem.is_isInstalledApp() ? 1 : 0);
		
		Uri insertedUri = DbProvider.contentResolver.insert(QuarantineDatabase.URI, values);
		
		if (insertedUri != null) {
			int id = Integer.valueOf(insertedUri.getLastPathSegment());
			return id > 0;
		} else {
			return false;
		}
	}

	public synchronized boolean deleteQuarantineByID(long id) {
		// True only when the provider reports at least one deleted row.
		return DbProvider.contentResolver.delete(QuarantineDatabase.URI, "id=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Sorted on the stored time ascending; returns an empty list when there is no cursor or no
	 * rows.
	 */
	public synchronized ArrayList<QuarantineItem> getAllQuarantineItems() {
		ArrayList<QuarantineItem> list = new ArrayList<>();

		String sortBy = "time_op" + " ASC";
		
		Cursor cursor = DbProvider.contentResolver.query(QuarantineDatabase.URI, null, null, null, sortBy);

		if (cursor != null) {			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					long id = cursor.getLong(cursor.getColumnIndex("id"));
					String appName = cursor.getString(cursor.getColumnIndex("app_name"));
					String description = cursor.getString(cursor.getColumnIndex("desc_op"));
					String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
					String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
					long time = cursor.getLong(cursor.getColumnIndex("time_op"));
					boolean installedApp = cursor.getLong(cursor.getColumnIndex("is_installed_app")) == 0 ? false : true;


					// The constructor takes its arguments in a different order from the columns
					// read above, with package name before app name and time last.
					list.add(new QuarantineItem(id, packageName, appName, filePath, installedApp, description, time));

				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}
}
