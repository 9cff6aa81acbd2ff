/*
 * Keeps a log of received intents, each with its action name, extra and a date string from
 * DeviceUtils, used to suppress repeats. isDuplicate fetches the saved entries with the same
 * action, newest first. It treats the incoming intent as a duplicate when it arrived less than 7
 * seconds after the newest one and carries an equal extra. deleteStale prunes rows whose saved
 * date falls on an earlier day. Reads and writes go through DbProvider.resolver under this
 * object's monitor.
 */
package app.storage;

import app.util.DeviceUtils;
import app.util.Logger;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;

import tables.IntentTable;
import models.IntentEntry;

import java.util.ArrayList;

public class IntentStore {

    private static IntentStore instance;

    private final Logger logger = Logger.getLogger("(MSS)" + IntentStore.class.getSimpleName());

    private IntentStore() {}

    private synchronized void deleteById(long id) {
        // The id is a long, so it is concatenated into the condition without quoting.
        String CONDITION_ON_ID = "id_intent = " + id;
        logger.info("delete all intents from db");
		DbProvider.resolver.delete(IntentTable.TABLE_NAME, CONDITION_ON_ID, null);
	}

    public static IntentStore getInstance(){
        if (instance == null){
            instance = new IntentStore();
        }
        return instance;
    }

    // an intent saved on an earlier day than today
    private boolean isStale(String savedDate) {
        // The day count is truncated to int. Any positive count marks the row stale, so a row
        // saved today is kept.
        return (int) DeviceUtils.daysBetween(savedDate, DeviceUtils.currentDateTime()) > 0;
    }

    // received less than 7 seconds after the saved one
    private boolean isRecent(String currentReceivedIntentDate, String savedDate) {
        // The row is recent when DeviceUtils.secondsBetween, truncated to int, is below 7. For
        // example, 5 is recent and 7 is not, and any negative value also counts as recent.
        return (int) DeviceUtils.secondsBetween(savedDate, currentReceivedIntentDate) < 7;
    }

    public synchronized void insert(IntentEntry intentEntry){
		ContentValues values = new ContentValues();
        values.put("action_name",intentEntry.getActionName());
        values.put("extra",intentEntry.getExtra());
        // The stored date is the time of insertion, not the entry's own date. isDuplicate instead
        // reads the date from the incoming entry.
        values.put("date",DeviceUtils.currentDateTime());
		DbProvider.resolver.insert(IntentTable.TABLE_NAME, values);
    }

    public synchronized void deleteStale(){
        logger.info("delete all unnecessary received intents from db");
        // Works from a full snapshot and deletes matching rows one by one. The nested synchronized
        // calls re-enter this same monitor.
        ArrayList<IntentEntry> allIntents = getAll();
        for (IntentEntry item : allIntents)
        {
            if (isStale(item.getDate()))
                deleteById(item.getId());
        }
    }

    public synchronized ArrayList<IntentEntry> getAll(){
		ArrayList<IntentEntry> result = new ArrayList<>();
		Cursor cursor = DbProvider.resolver.query(IntentTable.TABLE_NAME, null,null,null,null);
		if(cursor != null){
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					int id_intent = cursor.getInt(cursor.getColumnIndex("id_intent"));
					String action_name = cursor.getString(cursor.getColumnIndex("action_name"));
					String date = cursor.getString(cursor.getColumnIndex("date"));
					String extra = cursor.getString(cursor.getColumnIndex("extra"));

					IntentEntry entry = new IntentEntry();
					entry.setId(id_intent);
					entry.setActionName(action_name);
					entry.setDate(date);
					entry.setExtra(extra);

					result.add(entry);
				} while (cursor.moveToNext());

			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
    }

    public synchronized ArrayList<IntentEntry> getByAction(String actionName){
		ArrayList<IntentEntry> result = new ArrayList<>();
		// Sorted by the date string as text, so index 0 is the latest entry only if the stored
		// date format sorts in time order.
		Cursor cursor = DbProvider.resolver.query(IntentTable.TABLE_NAME, null, " action_name=? ", new String[]{actionName}, "date DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
	                IntentEntry entry = new IntentEntry();
					String action_name = cursor.getString(cursor.getColumnIndex("action_name"));
					String date = cursor.getString(cursor.getColumnIndex("date"));
					String extra = cursor.getString(cursor.getColumnIndex("extra"));

					entry.setActionName(action_name);
					entry.setDate(date);
					entry.setExtra(extra);

					result.add(entry);
                }while(cursor.moveToNext());

			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
    }

    /**
     * Not synchronized itself, but it reads through the synchronized getByAction. Only the newest
     * saved entry is compared, and an empty result means no duplicate. Both the 7-second window
     * and an exact equals match on extra must hold.
     */
    public boolean isDuplicate(IntentEntry currentReceivedIntent) {
        ArrayList<IntentEntry> intentsWithSameAction = getByAction(currentReceivedIntent.getActionName());
        if (intentsWithSameAction.size() > 0)
        {
            String lastSavedDate = intentsWithSameAction.get(0).getDate();
            String lastSavedExtraParams = intentsWithSameAction.get(0).getExtra();
            logger.info("current intent with action " + currentReceivedIntent.getActionName() + " has been received :" + currentReceivedIntent.getDate());
            logger.info("last intent saved in db " + lastSavedDate + " has been received :" + lastSavedExtraParams);
            if (isRecent(currentReceivedIntent.getDate(), lastSavedDate))
            {
                if (currentReceivedIntent.getExtra().equals(lastSavedExtraParams))
                {
                    logger.info("intent duplicated");
                    return true;
                }
            }
        }
        return false;
    }
}
