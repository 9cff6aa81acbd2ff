/*
 * Stores a PIN per package name in the table behind ApplicationLockDatabase.URI, through
 * DbProvider.contentResolver and DbProvider.getRowsCount. insert, delete and getPincode trim the
 * package name before use, so names with surrounding spaces resolve to the same row in those
 * calls.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.ApplicationLockDatabase;

import model.AppLockItem;

import java.util.ArrayList;

public class PackagePinStore {

	private static PackagePinStore instance;

    private PackagePinStore() {}

    public static PackagePinStore getInstance(){
        if (instance == null){
            instance = new PackagePinStore();
        }
        return instance;
    }

    public synchronized void insert(AppLockItem item){
		ContentValues values = new ContentValues();
        values.put("uid", item.getUid());

        // Trimmed here and in delete and getPincode, so those three agree on the stored form of a
        // name.
        values.put("packagename", item.getPackageName().trim());
        values.put("pincode", item.getPincode());
        // New rows always start with enabled set to 0.
        values.put("enabled", 0);
		DbProvider.contentResolver.insert(ApplicationLockDatabase.URI, values);
    }
    
    public synchronized boolean exists(String packagename){
        // The name is matched as given, without the trimming the other methods apply, so a name
        // with surrounding spaces is reported as absent.
        return DbProvider.getRowsCount(ApplicationLockDatabase.URI, "packagename=?", new String[]{packagename}) != 0;
    }

    public synchronized void delete(String packagename){
		DbProvider.contentResolver.delete(ApplicationLockDatabase.URI, "packagename=?", new String[]{packagename.trim()});
    }

    public synchronized String getPincode(String packagename){
		// Reads the first matching row. Returns an empty string when nothing matches or there is
		// no cursor, and the cursor is closed on both paths.
		Cursor cursor = DbProvider.contentResolver.query(ApplicationLockDatabase.URI,null," packagename=?",new String[]{packagename.trim()},null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
				cursor.moveToFirst();
	            String pincode = cursor.getString(cursor.getColumnIndexOrThrow("pincode"));
	            cursor.close();
	            return pincode;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
        return "";
    }

    public synchronized ArrayList<AppLockItem> getAll(){
		ArrayList<AppLockItem> result = new ArrayList<>();
		// Items carry only id, uid and package name; PINs are read separately through getPincode.
		Cursor cursor = DbProvider.contentResolver.query(ApplicationLockDatabase.URI,null,null,null,null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do{
	                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
	                long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
					String packagename = cursor.getString(cursor.getColumnIndexOrThrow("packagename"));
					AppLockItem item = new AppLockItem();
	                item.setId(id);
	                item.setUid(uid);
					item.setPackageName(packagename);
					result.add(item);
                }while(cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
    }
    
}
