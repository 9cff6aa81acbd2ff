/*
 * Records quarantined files and apps as rows through DbProvider.resolver and lists them back as
 * QuarantineEntry objects. insert reports success from the URI it gets back, and deleteById from
 * the count of deleted rows. getAll returns every row, oldest first by time_op.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belvator.security.suite.database.DbProvider;

import tables.QuarantineTable;
import models.QuarantineEntry;

import java.util.ArrayList;

public class QuarantineStore {

    private static QuarantineStore instance;

    private QuarantineStore() {}

    public static QuarantineStore getInstance(){
        if (instance == null){
            instance = new QuarantineStore();
        }
        return instance;
    }

    public synchronized boolean insert(QuarantineEntry quarantineEntry){
		ContentValues values = new ContentValues();
        values.put("app_name",quarantineEntry.getAppName());
        values.put("desc_op", quarantineEntry.getDescription());
        values.put("time_op", quarantineEntry.getTime());
        values.put("file_path", quarantineEntry.getFilePath());
        values.put("packagename",quarantineEntry.getPackageName());
        // Stored as 1 or 0; getAll maps any non-zero value back to true.
        values.put("is_installed_app",quarantineEntry.isInstalledApp() ? 1:0);
		Uri uri = DbProvider.resolver.insert(QuarantineTable.TABLE_NAME, values);
		// Success means the last segment of the returned URI parses to a positive number. A URI
		// ending in 12 gives true and one ending in 0 gives false. A null URI leaves value at 0,
		// so it also gives false.
		int value = 0;
        if(uri != null) {
            String lastPathSegment = uri.getLastPathSegment();
            value = Integer.valueOf(lastPathSegment);
		}

        return value > 0;
    }

    public synchronized boolean deleteById(long id){
        // True only when at least one row with this id was removed.
        return DbProvider.resolver.delete(QuarantineTable.TABLE_NAME, "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public synchronized ArrayList<QuarantineEntry> getAll(){
		ArrayList<QuarantineEntry> result = new ArrayList<>();
		Cursor cursor = DbProvider.resolver.query(QuarantineTable.TABLE_NAME, null,null, null, "time_op".concat(" ASC"));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do{
	                long id = cursor.getLong(cursor.getColumnIndex("id"));
	                String app_name = cursor.getString(cursor.getColumnIndex("app_name"));
					String desc_op = cursor.getString(cursor.getColumnIndex("desc_op"));
					String file_path = cursor.getString(cursor.getColumnIndex("file_path"));
					String packagename = cursor.getString(cursor.getColumnIndex("packagename"));
	                long time_op = cursor.getLong(cursor.getColumnIndex("time_op"));
					long is_installed_int = cursor.getLong(cursor.getColumnIndex("is_installed_app"));

					boolean is_installed_app = is_installed_int != 0;

	                // The constructor order differs from the column order: id, package name, app
	                // name, file path, installed flag, description, time.
	                result.add(new QuarantineEntry(id,packagename, app_name, file_path, is_installed_app, desc_op,time_op));
                }while(cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
    }

}
