package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.content.Context;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.CacheSitesDatabase;

import java.util.Calendar;
import java.util.Date;

public class CacheSitesController {
	public static final int ANTIPHISHING_TYPE = 0;
	public static final int SAFE_BROWSING_TYPE = 1;
	
	private static CacheSitesController instance;

	public static CacheSitesController getInstance() {
		if (instance == null) {
			instance = new CacheSitesController();
		}
		return instance;
	}

	private CacheSitesController() {
	}

	public synchronized void addCacheItem(Context context, long sha, int type) {
		ContentValues values = new ContentValues();
		values.put("sha_url", sha);
		values.put("type", type);
		// Insert time in epoch milliseconds, which the age-based purge below compares against.
		values.put("timestamp", new Date().getTime());

		DbProvider.contentResolver.insert(CacheSitesDatabase.URI, values);
	}

	public synchronized boolean existsCacheItem(Context context, long sha, int type) {	
		String selection = " sha_url = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(sha), String.valueOf(type)};
		
		// A hit needs both the hash and the type to match, so one site can be cached separately
		// for each type.
		return DbProvider.getRowsCount(CacheSitesDatabase.URI, selection, selectionArgs) > 0;
	}

	/**
	 * Removes every entry inserted more than three days before now; for example, a call made on
	 * the 10th at noon deletes rows stamped before the 7th at noon, across both types.
	 */
	public synchronized void deleteCacheItems(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -3);
		long timestamp = cal.getTime().getTime();
		
		String where = " timestamp < ? ";
		String[] whereArgs = { String.valueOf(timestamp) };
		
		DbProvider.contentResolver.delete(CacheSitesDatabase.URI, where, whereArgs);
	}
	
	/**
	 * Clears the cache for one type only and leaves rows of the other type in place.
	 */
	public synchronized void deleteAllItems(Context context, int type) {
		String where = " type = ? ";
		String[] whereArgs = { String.valueOf(type) };
		
		DbProvider.contentResolver.delete(CacheSitesDatabase.URI, where, whereArgs);
	}
}
