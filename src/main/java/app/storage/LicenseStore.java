/*
 * Persists LicenseInfo records as rows through DbProvider.resolver and rebuilds LicenseInfo
 * objects from those rows. Booleans go in as Boolean values and come back as integers, where only
 * 1 reads as true. getAll returns every row and getCurrent returns only the row flagged current.
 * clearAll empties the table, and insertAll adds a list one row at a time. The logger records only
 * the table wipe.
 */
package app.storage;

import app.util.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;

import tables.LicenseTable;
import models.LicenseInfo;

import java.util.ArrayList;

public class LicenseStore {

    private static LicenseStore instance;

    private final Logger logger = Logger.getLogger("(MSS)" + LicenseStore.class.getSimpleName());

    private LicenseStore() {}

    public static LicenseStore getInstance(){
        if (instance == null){
            instance = new LicenseStore();
        }
        return instance;
    }

    public synchronized void insert(LicenseInfo licenseInfo){
		ContentValues values = new ContentValues();
        // No check is made here for an existing row with the same key.
        values.put("key", licenseInfo.getKey());
        values.put("installations_count", licenseInfo.getInstallationsCount());
        values.put("installations_limit", licenseInfo.getInstallationsLimit());
        // is_current, is_trial and expired are put as Boolean. The readers below treat a stored 1
        // as true and any other value as false.
        values.put("is_current", licenseInfo.isCurrent());
        values.put("type", licenseInfo.getType());
        values.put("is_trial", licenseInfo.isTrial());
        values.put("expiration_date", licenseInfo.getExpirationDate());
        values.put("expired", licenseInfo.isExpired());
		DbProvider.resolver.insert(LicenseTable.TABLE_NAME, values);
    }

    /**
     * Inserts one item at a time while holding this object's monitor, so other calls on this store
     * wait until the whole list is written. An empty list writes nothing, and a null list throws
     * NullPointerException.
     */
    public synchronized void insertAll(ArrayList<LicenseInfo> items){
        for(LicenseInfo licenseInfo : items){
            insert(licenseInfo);
        }
    }

    public synchronized void clearAll(){
        logger.info("delete all licenses from db");
		DbProvider.resolver.delete(LicenseTable.TABLE_NAME, null, null);
    }

    /**
     * Columns are looked up by name with getColumnIndex on every row. The mapping matches
     * getCurrent field for field, so a new column must be added in both places.
     */
    public synchronized ArrayList<LicenseInfo> getAll(Context context){
		ArrayList<LicenseInfo> list = new ArrayList<>();
		Cursor cursor = DbProvider.resolver.query(LicenseTable.TABLE_NAME,null,null,null,null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do{
	                String key = cursor.getString(cursor.getColumnIndex("key"));
	                // installations_limit is read into plan and passed to setInstallationsLimit.
	                int plan = cursor.getInt(cursor.getColumnIndex("installations_limit"));
					int install_cnt = cursor.getInt(cursor.getColumnIndex("installations_count"));
	                int is_current_int = cursor.getInt(cursor.getColumnIndex("is_current"));
	                boolean is_current = is_current_int == 1;
					String type = cursor.getString(cursor.getColumnIndex("type"));
					int is_trial_int = cursor.getInt(cursor.getColumnIndex("is_trial"));
	                boolean is_trial = is_trial_int == 1;
					String expiration_date = cursor.getString(cursor.getColumnIndex("expiration_date"));
	                int expired_int = cursor.getInt(cursor.getColumnIndex("expired"));
	                boolean expired = expired_int == 1;
					LicenseInfo item = new LicenseInfo();
	                item.setKey(key);
	                item.setInstallationsLimit(plan);
					item.setInstallationsCount(install_cnt);
	                item.setCurrent(is_current);
					item.setType(type);
	                item.setTrial(is_trial);
					item.setExpirationDate(expiration_date);
	                item.setExpired(expired);
					list.add(item);
                }while(cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
    }

    public synchronized LicenseInfo getCurrent(){
        LicenseInfo licenseInfo = null;
		// Selects rows whose is_current equals "1"; if several match, only the first one returned
		// is used. Returns null when no row matches or the query gives no cursor, so callers must
		// check for null.
		Cursor cursor = DbProvider.resolver.query(LicenseTable.TABLE_NAME,null,"is_current=?",new String[]{"1"},null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String key = cursor.getString(cursor.getColumnIndex("key"));
                int plan = cursor.getInt(cursor.getColumnIndex("installations_limit"));
				int install_cnt = cursor.getInt(cursor.getColumnIndex("installations_count"));
                int is_current_int = cursor.getInt(cursor.getColumnIndex("is_current"));
                boolean is_current = is_current_int == 1;
				String type = cursor.getString(cursor.getColumnIndex("type"));
				int is_trial_int = cursor.getInt(cursor.getColumnIndex("is_trial"));
                boolean is_trial = is_trial_int == 1;
				String expiration_date = cursor.getString(cursor.getColumnIndex("expiration_date"));
                int expired_int = cursor.getInt(cursor.getColumnIndex("expired"));
                boolean expired = expired_int == 1;

                licenseInfo = new LicenseInfo();
                licenseInfo.setKey(key);
                licenseInfo.setInstallationsLimit(plan);
				licenseInfo.setInstallationsCount(install_cnt);
                licenseInfo.setCurrent(is_current);
				licenseInfo.setType(type);
                licenseInfo.setTrial(is_trial);
				licenseInfo.setExpirationDate(expiration_date);
                licenseInfo.setExpired(expired);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return licenseInfo;
    }
}
