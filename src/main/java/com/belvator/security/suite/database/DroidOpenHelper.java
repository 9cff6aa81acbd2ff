/*
 * Creates and upgrades the app's single SQLite database file and hands out one shared writable
 * connection to it. init opens the file through the helper on first use, which makes
 * SQLiteOpenHelper run onCreate for a new file or onUpgrade for an older version, and then turns
 * on foreign key enforcement. getDatabase calls init and returns that static connection. Each
 * table's CREATE statement comes from a builder that takes an ifNotExist flag: onCreate passes
 * false, while the upgrade paths pass true so tables already present are kept.
 */
package com.belvator.security.suite.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvator.security.suite.dbmodel.ActivityLogDatabase;
import com.belvator.security.suite.dbmodel.AntiSpamDatabase;
import com.belvator.security.suite.dbmodel.ApplicationLockDatabase;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.dbmodel.CacheSitesDatabase;
import com.belvator.security.suite.dbmodel.ExcludedSitesDatabase;
import com.belvator.security.suite.dbmodel.LicenseDatabase;
import com.belvator.security.suite.dbmodel.QuarantineDatabase;
import com.belvator.security.suite.dbmodel.ReceivedIntentsDatabase;
import com.belvator.security.suite.dbmodel.SimProtectionDatabase;
import com.belvator.security.suite.dbmodel.VirusScannerDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DroidOpenHelper extends SQLiteOpenHelper {
    /**
     * Stored in the file by SQLiteOpenHelper; when an existing file holds a lower number, opening
     * it calls onUpgrade with that number as oldVersion.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "mssdfx.db";

    public static final String AUTHORITY = "com.belvator.mobile.security.suite";

    /**
     * One connection shared by every caller of getDatabase; it stays null until init first
     * succeeds and is never closed or reset here.
     */
    private static SQLiteDatabase db;

    DroidOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first successful call does any work; later calls, even with another Context, return
     * at once. If getWritableDatabase throws, db stays null and the next call tries again.
     */
    public static void init(Context context){
        if(db == null) {
            db = new DroidOpenHelper(context).getWritableDatabase();
            db.execSQL("PRAGMA foreign_keys = ON");

        }
    }

    static SQLiteDatabase getDatabase(Context context) {
        init(context);
        return db;
    }

    /**
     * SQLiteOpenHelper calls this when the file has no schema yet. Tables are created without IF
     * NOT EXISTS, so a name clash throws and the transaction rolls back every table made before
     * it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(createApplicationSettingsStructure(false));
            db.execSQL(createActivityLogStructure(false));
            db.execSQL(createQuarantineStructure(false));
            db.execSQL(createApplicationLockingStructure(false));
            db.execSQL(createVirusTableStructure(false));
            db.execSQL(createAntiSpamStructure(false));
            db.execSQL(createCacheSitesStructure(false));
            // The index is built over the cache sites table, so it must come after that table is
            // created.
            db.execSQL(CREATE_CACHE_SITES_INDEX);
            db.execSQL(createExcludedSitesStructure(false));
            db.execSQL(createSimProtectionStructure(false));
            db.execSQL(createLicenseStructure(false));
            db.execSQL(createReceivedIntentStructure(false));
            db.execSQL(createScheduledItemStructure(false));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each builder returns one CREATE TABLE statement; with ifNotExist true it becomes a no-op for
     * a table that already exists, which the upgrade path relies on. Example: false gives "CREATE
     * TABLE <name>( id ...", true gives "CREATE TABLE IF NOT EXISTS <name>( id ...".
     */
    private static String createApplicationSettingsStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + ApplicationSettings.getTableName() + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, value TEXT);";
    }

    private static String createActivityLogStructure(boolean ifNotExist){
        // Under SQLite's affinity rules a declared type of LONG gets NUMERIC affinity, so whole
        // numbers such as times are stored as integers.
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + ActivityLogDatabase.getTableName() + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "item_name TEXT, " +
                "desc_op TEXT, " +
                "time_op LONG, " +
                "extra TEXT, " +
                "type LONG);";
    }

    private static String createAntiSpamStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + AntiSpamDatabase.getTableName() + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "description TEXT, " +
                "antispamType LONG, " +
                "antispamItemType LONG" +
                ");";
    }

    private static String createQuarantineStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + QuarantineDatabase.getTableName() + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "app_name TEXT, " +
                "packagename TEXT, " +
                "file_path TEXT, " +
                "desc_op TEXT, " +
                "time_op LONG, " +
                "is_installed_app LONG);";
    }

    private static String createApplicationLockingStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + ApplicationLockDatabase.getTableName() + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid LONG, " +
                "packagename TEXT, " +
                "pincode TEXT, " +
                "enabled LONG);";
    }

    /**
     * Same columns in the same order as the app-lock table, under its name with _tmp appended;
     * updateAppLockingTable fills it with SELECT *, which matches columns by position.
     */
    private static String createTempApplicationLockingStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + (ApplicationLockDatabase.getTableName().concat("_tmp")) + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid LONG, " +
                "packagename TEXT, " +
                "pincode TEXT, " +
                "enabled LONG);";
    }

    private static String createVirusTableStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + VirusScannerDatabase.getTableName() +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " package_name TEXT, " +
                "package_path TEXT, " +
                "virus_name TEXT, " +
                "virus_status TEXT, " +
                "is_source_installed INTEGER " +
                "); ";
    }

    private static String createTempVirusTableStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + (VirusScannerDatabase.getTableName().concat("_tmp")) +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " package_name TEXT, " +
                "package_path TEXT, " +
                "virus_name TEXT, " +
                "virus_status TEXT, " +
                "is_source_installed INTEGER " +
                "); ";
    }

    private static String createCacheSitesStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + CacheSitesDatabase.getTableName() +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sha_url LONG DEFAULT 0, " +
                "timestamp LONG DEFAULT 0, " +
                "type LONG DEFAULT 0);";
    }

    // execSQL runs one statement only, so the index is created by its own call.
    private static final String CREATE_CACHE_SITES_INDEX = "CREATE INDEX IF NOT EXISTS [ndx_cache_sites_asc] ON [cache_sites] ([sha_url] ASC);";

    private static String createExcludedSitesStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + ExcludedSitesDatabase.getTableName() +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sha_url LONG DEFAULT 0, " +
                "type LONG DEFAULT 0, " +
                "url TEXT); ";
    }

    private static String createSimProtectionStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + SimProtectionDatabase.getTableName() +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "recname TEXT, " +
                "recEmailOrNumber TEXT NOT NULL UNIQUE, " +
                "rectype LONG DEFAULT -1 ); ";
    }

    /**
     * Adds the extra and type columns only when existColumn reports them absent, so running it on
     * a table that already has them changes nothing. Rows that existed before get NULL in extra
     * and -1 in type.
     */
    private static void updateActivityLogTable(SQLiteDatabase db){
        if(!existColumn(db, "actlog", "extra")){
            db.execSQL("ALTER TABLE ".concat(ActivityLogDatabase.getTableName()).concat(" ADD COLUMN extra TEXT;"));
        }

        if(!existColumn(db, "actlog", "type")){
            db.execSQL("ALTER TABLE ".concat(ActivityLogDatabase.getTableName()).concat(" ADD COLUMN type LONG DEFAULT (-1);"));
        }
    }

    private static String createReceivedIntentStructure(boolean ifNotExist){
        // The key column here is id_intent, not id as in the other tables.
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + ReceivedIntentsDatabase.getTableName() + "( id_intent INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "action_name TEXT, " +
                "date TEXT," +
                "extra TEXT" +
                ");";
    }

    private static String createLicenseStructure(boolean ifNotExist){
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + LicenseDatabase.getTableName() + "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key TEXT, " +
                "installations_count INTEGER," +
                "installations_limit INTEGER," +
                "is_current INTEGER," +
                "type STRING," +
                "is_trial INTEGER," +
                "expiration_date STRING," +
                "expired INTEGER" +
                ");";
    }

    private static String createScheduledItemStructure(boolean ifNotExist){
        // Table and column names are written inline rather than read from a model class, and the
        // key column is _id.
        return "CREATE TABLE " + (ifNotExist ? "IF NOT EXISTS " : "") + "scheduled_item" + "( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "hours" + " INTEGER, " +
                "minutes" + " INTEGER, " +
                "type" + " INTEGER, " +
                "days" + " TEXT" +
                ");";
    }

    /**
     * Rebuilds the app-lock table with the same layout while keeping its rows. It creates the _tmp
     * table, copies every row, drops the original, then renames the copy. All four steps share one
     * transaction, so a failure in any of them leaves the original table in place.
     */
    private static void updateAppLockingTable(SQLiteDatabase db){
        db.beginTransaction();
        try {
            db.execSQL(createTempApplicationLockingStructure(true));
            // SELECT * maps columns by position, so the old table must have the same five columns
            // in the same order. Ids are copied too, so every row keeps its id.
            db.execSQL("INSERT INTO " + ApplicationLockDatabase.getTableName().concat("_tmp") + " SELECT * FROM " + ApplicationLockDatabase.getTableName());
            db.execSQL("DROP TABLE ".concat(ApplicationLockDatabase.getTableName()));

            // The rename has to follow the drop because the original name must be free.
            db.execSQL("ALTER TABLE " + ApplicationLockDatabase.getTableName().concat("_tmp") + " RENAME TO " + ApplicationLockDatabase.getTableName());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Drops the virus table and creates it again empty, so every stored scan result is removed.
     * DROP TABLE has no IF EXISTS, so the table must already exist or the statement throws.
     */
    private static void updateVirusTable(SQLiteDatabase db){
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE ".concat(VirusScannerDatabase.getTableName()));
            db.execSQL(createVirusTableStructure(true));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Chooses one branch by the stored version. Every case ends in break, so no branch runs into
     * the next, and an oldVersion with no case does nothing. SQLiteOpenHelper already wraps this
     * call in a transaction, so the transactions begun here nest inside it and a failure anywhere
     * rolls back the whole upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion){
            case 1:
                db.beginTransaction();
                try {

                    // IF NOT EXISTS keeps any of these tables that a version-1 file already holds,
                    // along with their rows.
                    db.execSQL(createCacheSitesStructure(true));
                    db.execSQL(CREATE_CACHE_SITES_INDEX);
                    db.execSQL(createExcludedSitesStructure(true));
                    db.execSQL(createSimProtectionStructure(true));
                    db.execSQL(createVirusTableStructure(true));
                    db.execSQL(createReceivedIntentStructure(true));
                    db.execSQL(createScheduledItemStructure(true));
                    db.execSQL(createLicenseStructure(true));

                    // updateVirusTable depends on the virus table created a few lines above,
                    // because it drops that table without IF EXISTS.
                    updateActivityLogTable(db);
                    updateVirusTable(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Example: a version-1 file opened at version 2 ends up with the new tables, the
                // two activity log columns, an empty virus table and a rebuilt app-lock table.
                updateAppLockingTable(db);
                updateVirusTable(db);
                break;
            case 2:
                db.beginTransaction();
                try {
                    db.execSQL(createSimProtectionStructure(true));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                updateAppLockingTable(db);
                break;
            case 3:
                updateAppLockingTable(db);
                break;
            case 4:
                db.beginTransaction();
                try {
                    db.execSQL(createLicenseStructure(true));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                updateAppLockingTable(db);
                break;
        }
    }

    // Case-insensitive check whether the table has the given column
    public static boolean existColumn(SQLiteDatabase db, String tablename, String columnname) {
        // Reads column names from a query limited to one row; the cursor reports the column names
        // even when the table has no rows.
        boolean res = false;
        List<String> cols = new ArrayList<>();
        Cursor cur = null;
        try {
            // tablename goes into the SQL exactly as given. If the query throws, for example on a
            // missing table, the exception is printed, cols stays empty and the result is false.
            cur = db.rawQuery("select * from " + tablename + " limit 1", null);
            if (cur != null)
                cols = new ArrayList<>(Arrays.asList(cur.getColumnNames()));
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing in finally releases the cursor even when the query throws.
            if(cur != null){
                cur.close();
            }
        }
        for (String col : cols) {
            // Example: a column named "Extra" matches a columnname of "extra", since both become
            // "extra".
            if (col.toLowerCase().equals(columnname.toLowerCase())) {
                res = true;
                break;
            }
        }
        return res;
    }

}
