/*
 * Singleton wrapper that writes history rows through DbProvider.resolver and reads them back as
 * HistoryEntry objects. Both insert methods stamp time_op with the current epoch milliseconds
 * rather than a time taken from an entry. getAll returns every row newest first.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;

import tables.HistoryTable;
import models.HistoryEntry;

import java.util.ArrayList;
import java.util.Date;

public class HistoryStore {

	private static HistoryStore instance;

    private HistoryStore() {}

    public static HistoryStore getInstance(){
        if (instance == null){
            instance = new HistoryStore();
        }
        return instance;
    }

    /**
     * cat is stored as item_name. Description, extra and type come from the entry, and its id is
     * not written.
     */
    public synchronized void insertEntry(String cat, HistoryEntry entry){
		ContentValues values = new ContentValues();
        values.put("item_name", cat);
        values.put("desc_op", entry.getDescription());
        values.put("time_op", new Date().getTime());
        values.put("extra", entry.getExtra());
        values.put("type", entry.getType());
		DbProvider.resolver.insert(HistoryTable.TABLE_NAME, values);
    }

    /**
     * For rows that have no entry object: extra is written as an empty string and type as -1.
     */
    public synchronized void insertSimpleEntry(String cat, String desc_op){
		ContentValues values = new ContentValues();
        values.put("item_name", cat);
        values.put("desc_op", desc_op);
        values.put("time_op", new Date().getTime());
        values.put("extra", "");
        values.put("type", -1);
		DbProvider.resolver.insert(HistoryTable.TABLE_NAME, values);
    }
    
    public synchronized void clearAll(){
    	DbProvider.resolver.delete(HistoryTable.TABLE_NAME, null, null);
    }

    /**
     * Matches on the entry's id only, and returns true when at least one row was deleted.
     */
    public synchronized boolean deleteEntry(HistoryEntry item){
        return DbProvider.resolver.delete(HistoryTable.TABLE_NAME, "id=?", new String[]{String.valueOf(item.getId())}) > 0;
    }

    public synchronized ArrayList<HistoryEntry> getAll(){
		ArrayList<HistoryEntry> result = new ArrayList<>();
		// A null cursor yields an empty list. getColumnIndexOrThrow throws
		// IllegalArgumentException if any expected column is missing from the result.
		Cursor cursor = DbProvider.resolver.query(HistoryTable.TABLE_NAME, null,null,null, "time_op"+" DESC");
		if(cursor != null){
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
					String item_name = cursor.getString(cursor.getColumnIndexOrThrow("item_name"));
					String desc_op = cursor.getString(cursor.getColumnIndexOrThrow("desc_op"));
					long time_op = cursor.getLong(cursor.getColumnIndexOrThrow("time_op"));
					String extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"));
					int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					HistoryEntry entry = new HistoryEntry(id,item_name,desc_op,time_op, extra, type);
					result.add(entry);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
    }
    
}
