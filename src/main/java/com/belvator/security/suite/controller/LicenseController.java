package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.LicenseDatabase;
import com.belvator.security.suite.entities.LicenseKeyEntity;
import com.belvator.security.suite.utils.Logger;

import java.util.ArrayList;

public class LicenseController {
	private static LicenseController instance;
	/**
	 * Tag shared by this class's log lines.
	 */
	private final Logger logger = Logger.withTag("(MSS)" + LicenseController.class.getSimpleName());

	public static LicenseController getInstance() {
		if (instance == null) {
			instance = new LicenseController();
		}
		return instance;
	}

	private LicenseController() {
	}
	
	public synchronized void addLicense(LicenseKeyEntity license) {
		ContentValues values = new ContentValues();			
		values.put("key", license.getKey());
		values.put("installations_count", license.getInstallations_count());
		values.put("installations_limit", license.getInstallations_limit());
		// This flag is what getCurrentLicense later filters on with the value 1.
		values.put("is_current", license.isCurrent());
		values.put("type", license.getType());
		values.put("is_trial", license.isTrial());
		values.put("expiration_date", license.getExpirationDate());
		values.put("expired", license.isExpired());
		
		DbProvider.contentResolver.insert(LicenseDatabase.URI, values);
	}
	
	/**
	 * Each item goes through the single-item insert in list order; the lock is reentrant, so the
	 * nested synchronized call does not block. An empty list inserts nothing.
	 */
	public synchronized void addLicense(ArrayList<LicenseKeyEntity> list) {
		for (LicenseKeyEntity item : list) {
			addLicense(item);
		}
	}
	
	/**
	 * Reads all stored licences in the provider's default order and returns an empty list when
	 * there is no cursor or no rows.
	 */
	public synchronized ArrayList<LicenseKeyEntity> getAllLicenses(Context context) {		
		ArrayList<LicenseKeyEntity> licenses = new ArrayList<>();		
		
		Cursor cursor = DbProvider.contentResolver.query(LicenseDatabase.URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();				
								
				do {
					String key = cursor.getString(cursor.getColumnIndex("key"));	
					int installations_limit = cursor.getInt(cursor.getColumnIndex("installations_limit"));
					int installations_count = cursor.getInt(cursor.getColumnIndex("installations_count"));
					boolean is_current = cursor.getInt(cursor.getColumnIndex("is_current")) == 1;
					String type = cursor.getString(cursor.getColumnIndex("type"));
					boolean is_trial = cursor.getInt(cursor.getColumnIndex("is_trial")) == 1;
					// The expiration date is kept as text exactly as it was stored; it is not
					// parsed here.
					String expiration_date = cursor.getString(cursor.getColumnIndex("expiration_date"));
					boolean expired = cursor.getInt(cursor.getColumnIndex("expired")) == 1;
					
					LicenseKeyEntity license = new LicenseKeyEntity();
					
					license.setKey(key);
					license.setInstallations_limit(installations_limit);
					license.setInstallations_count(installations_count);
					license.setCurrent(is_current);
					license.setType(type);
					license.setTrial(is_trial);
					license.setExpirationDate(expiration_date);
					license.setExpired(expired);
					
					licenses.add(license);
					
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return licenses;
	}
	
	
	/**
	 * Empties the whole table, current licence included; usually followed by addLicense when a
	 * fresh list is saved.
	 */
	public synchronized void deleteAllLicensesFromLocalDb() {
		logger.log("delete all licenses from db");
		
		DbProvider.contentResolver.delete(LicenseDatabase.URI, null, null);
	}
	
	/**
	 * Returns the first row whose current flag equals 1, or null when no row has it, so callers
	 * must handle null. If several rows are flagged current, which one comes first is left to the
	 * provider, since no sort order is given.
	 */
	public synchronized LicenseKeyEntity getCurrentLicense() {
		LicenseKeyEntity license = null;		
		String selection = "is_current=?";
		String[] selectionArgs = { "1" };
		
		Cursor cursor = DbProvider.contentResolver.query(LicenseDatabase.URI, null, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();				
								
				String key = cursor.getString(cursor.getColumnIndex("key"));	
				int installations_limit = cursor.getInt(cursor.getColumnIndex("installations_limit"));	
				int installations_count = cursor.getInt(cursor.getColumnIndex("installations_count"));	
				boolean is_current = cursor.getInt(cursor.getColumnIndex("is_current")) == 1;
				String type = cursor.getString(cursor.getColumnIndex("type"));
				boolean is_trial = cursor.getInt(cursor.getColumnIndex("is_trial")) == 1;
				String expiration_date = cursor.getString(cursor.getColumnIndex("expiration_date"));
				boolean expired = cursor.getInt(cursor.getColumnIndex("expired")) == 1;
				
				license = new LicenseKeyEntity();
				
				license.setKey(key);
				license.setInstallations_limit(installations_limit);
				license.setInstallations_count(installations_count);
				license.setCurrent(is_current);
				license.setType(type);
				license.setTrial(is_trial);
				license.setExpirationDate(expiration_date);
				license.setExpired(expired);					
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return license;
	}
}
