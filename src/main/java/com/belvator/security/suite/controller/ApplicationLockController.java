package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.ApplicationLockDatabase;
import com.belvator.security.suite.entities.AppLockItem;

import java.util.ArrayList;

public class ApplicationLockController {

	private static ApplicationLockController instance;

	/**
	 * Created on first use and shared by all callers afterwards.
	 */
	public static ApplicationLockController getInstance() {
		if (instance == null) {
			instance = new ApplicationLockController();
		}
		return instance;
	}

	private ApplicationLockController() {
	}

	public synchronized void addAppLockItem(AppLockItem appLockItem) {
		ContentValues values = new ContentValues();
		values.put("uid", appLockItem.get_uid());
		values.put("packagename", appLockItem.get_packageName().trim());
		values.put("pincode", appLockItem.get_appPinCode());
		// Every new lock row is written with enabled set to 0, whatever the item holds.
		values.put("enabled", 0);

		DbProvider.contentResolver.insert(ApplicationLockDatabase.URI, values);
	}

	public synchronized void deleteAppLockItem(String packageName) {
		DbProvider.contentResolver.delete(ApplicationLockDatabase.URI, "packagename=?", new String[] { packageName.trim() });
	}

	public synchronized boolean appLockedExists(String packageName) {
		String selection = "packagename" + " =?";
		// True when the row count for this package is anything other than zero, so duplicate rows
		// for one package still count as locked.
		return DbProvider.getRowsCount(ApplicationLockDatabase.URI, selection, new String[] { packageName }) != 0;
	}

	/**
	 * The items built here carry id, uid and package name only; their PIN is left as set by the
	 * AppLockItem constructor.
	 */
	public synchronized ArrayList<AppLockItem> getAppLockingList() {
		ArrayList<AppLockItem> res = new ArrayList<>();

		Cursor cursor = DbProvider.contentResolver.query(ApplicationLockDatabase.URI, null, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					long id = cursor.getLong(cursor.getColumnIndex("id"));
					long uid = cursor.getLong(cursor.getColumnIndex("uid"));
					String packageName = cursor.getString(cursor.getColumnIndex("packagename"));

					AppLockItem appLockItem = new AppLockItem();
					appLockItem.set_id(id);
					appLockItem.set_uid(uid);
					appLockItem.set_packageName(packageName);
					res.add(appLockItem);

				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Returns the PIN of the first row found for the trimmed package name, or an empty string when
	 * there is no cursor or no matching row.
	 */
	public synchronized String getAppLocPin(String packageName) {				
		Cursor cursor = DbProvider.contentResolver.query(
				ApplicationLockDatabase.URI, 
				null, 
				" packagename=?", 
				new String[] { packageName.trim() }, 
				null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				String pin = cursor.getString(cursor.getColumnIndex("pincode"));

				if (!cursor.isClosed()) {
					cursor.close();
				}
				return pin;
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return "";
	}
}
