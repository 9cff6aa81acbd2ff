package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.ExcludedSitesDatabase;
import com.belvator.security.suite.entities.ExcludedSiteItem;

import java.util.ArrayList;

public class ExcludedSitesController {
	public static final int ANTIPHISHING_TYPE = 0;
	public static final int SAFE_BROWSING_TYPE = 1;

	private static ExcludedSitesController instance;

	public static ExcludedSitesController getInstance() {
		if (instance == null) {
			instance = new ExcludedSitesController();
		}
		return instance;
	}

	private ExcludedSitesController() {
	}

	public synchronized void addExcludedItem(Context context, ExcludedSiteItem excludedSiteItem) {
		ContentValues values = new ContentValues();
		// The hash and type come from the item as given; this method computes nothing itself.
		values.put("sha_url", excludedSiteItem.get_shaUrl());
		values.put("type", excludedSiteItem.get_type());
		values.put("url", excludedSiteItem.get_url());

		DbProvider.contentResolver.insert(ExcludedSitesDatabase.URI, values);
	}

	/**
	 * Matches on the hash alone, so a site excluded under either type makes this return true.
	 */
	public synchronized boolean existsExcludedItem(Context context, long sha) {		
		String selection = " sha_url = ? ";
		String[] selectionArgs = { String.valueOf(sha)};

		return DbProvider.getRowsCount(ExcludedSitesDatabase.URI, selection, selectionArgs) > 0;
	}

	/**
	 * Lists the rows of one type; the items carry id, hash and URL, and their type is not read
	 * back from the row. Returns an empty list when the provider gives no cursor or no rows.
	 */
	public synchronized ArrayList<ExcludedSiteItem> getAllExcludedSites(Context context, int type) {
		ArrayList<ExcludedSiteItem> res = new ArrayList<>();
		
		String where = "type=?";
		String[] whereArgs = { String.valueOf(type) };
		
		Cursor cursor = DbProvider.contentResolver.query(ExcludedSitesDatabase.URI, null, where, whereArgs, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					long id = cursor.getLong(cursor.getColumnIndex("id"));
					long sha = cursor.getLong(cursor.getColumnIndex("sha_url"));
					String url = cursor.getString(cursor.getColumnIndex("url"));

					ExcludedSiteItem excludedSiteItem = new ExcludedSiteItem();
					excludedSiteItem.set_id(id);
					excludedSiteItem.set_shaUrl(sha);
					excludedSiteItem.set_url(url);

					res.add(excludedSiteItem);
					
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Same as the typed listing, but over every row and with each item's type read from the row.
	 */
	public synchronized ArrayList<ExcludedSiteItem> getAllExcludedSites(Context context) {
		ArrayList<ExcludedSiteItem> res = new ArrayList<>();
		
		Cursor cursor = DbProvider.contentResolver.query(ExcludedSitesDatabase.URI, null, null, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				do {
					long id = cursor.getLong(cursor.getColumnIndex("id"));
					long sha = cursor.getLong(cursor.getColumnIndex("sha_url"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));

					ExcludedSiteItem excludedSiteItem = new ExcludedSiteItem();
					excludedSiteItem.set_id(id);
					excludedSiteItem.set_shaUrl(sha);
					excludedSiteItem.set_url(url);
					excludedSiteItem.set_type(type);

					res.add(excludedSiteItem);
					
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return res;
	}

	public synchronized void deleteById(long id) {
		// The id is a long turned into text, so the clause is built by concatenation rather than
		// with a bound argument.
		String where = " id = " + String.valueOf(id);
		DbProvider.contentResolver.delete(ExcludedSitesDatabase.URI, where, null);		
	}

	/**
	 * Changes only the URL and hash of the row with this id; its type stays as stored, and the id
	 * inside the item is not consulted.
	 */
	public synchronized void updateAntiPhishItem(long id, ExcludedSiteItem excludedSiteItem) {
		ContentValues values = new ContentValues();
		values.put("url", excludedSiteItem.get_url());	
		values.put("sha_url", excludedSiteItem.get_shaUrl());		

		String where = " id = " + String.valueOf(id);
		DbProvider.contentResolver.update(ExcludedSitesDatabase.URI, values, where, null);
	}
}
