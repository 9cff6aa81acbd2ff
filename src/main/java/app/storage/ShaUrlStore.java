/*
 * Stores rows of sha_url, type and url, and answers whether a given sha_url value is present,
 * through DbProvider's resolver and countRows.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;

import com.belvator.security.suite.database.DbProvider;

import tables.ShaUrlTable;
import models.ShaUrlEntry;

public class ShaUrlStore {

	private static ShaUrlStore instance;

    private ShaUrlStore() {}

    public static ShaUrlStore getInstance(){
        if (instance == null){
            instance = new ShaUrlStore();
        }
        return instance;
    }

    public synchronized void insert(Context context, ShaUrlEntry entry) {
        ContentValues values = new ContentValues();
        values.put("sha_url", entry.getShaUrl());
        values.put("type", entry.getType());
        values.put("url", entry.getUrl());
		DbProvider.resolver.insert(ShaUrlTable.TABLE_NAME, values);
    }

    public synchronized boolean exists(Context context, long shaorUrl) {
        // The long is compared as its decimal string, so a stored value matches only if it has the
        // same text form.
        return DbProvider.countRows(ShaUrlTable.TABLE_NAME, " sha_url = ? ", new String[]{String.valueOf(shaorUrl)}) > 0;
    }

}
