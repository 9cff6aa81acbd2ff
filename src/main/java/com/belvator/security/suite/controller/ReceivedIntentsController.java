package com.belvator.security.suite.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.ReceivedIntentsDatabase;
import com.belvator.security.suite.entities.ReceivedIntentItem;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.ArrayList;

public class ReceivedIntentsController {	
	private static ReceivedIntentsController instance;	
	/**
	 * Tag shared by this class's log lines.
	 */
	private final Logger logger = Logger.withTag("(MSS)" + ReceivedIntentsController.class.getSimpleName());

	public static ReceivedIntentsController getInstance() {
		if (instance == null) {
			instance = new ReceivedIntentsController();
		}
		return instance;
	}

	private ReceivedIntentsController() {		
	}

	public synchronized void addIntent(ReceivedIntentItem receivedIntentItem) {
		ContentValues values = new ContentValues();
		values.put("action_name", receivedIntentItem.getActionName());
		values.put("extra", receivedIntentItem.getExtra());
		// The date is taken at insert time as a formatted string; the item's own date is not
		// stored.
		values.put("date", StaticUtils.getDateTime());
		
		DbProvider.contentResolver.insert(ReceivedIntentsDatabase.URI, values);		
	}
	
	/**
	 * The only reader that fills in each item's row id, which the id-based purge below depends on.
	 */
	public synchronized ArrayList<ReceivedIntentItem> getAllReceivedIntents(){		
		ArrayList<ReceivedIntentItem> intents = new ArrayList<>();		
		
		Cursor cursor = DbProvider.contentResolver.query(ReceivedIntentsDatabase.URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();				
								
				do {

					int id = cursor.getInt(cursor.getColumnIndex("id_intent"));
					String actionName = cursor.getString(cursor.getColumnIndex("action_name"));
					String date = cursor.getString(cursor.getColumnIndex("date"));
					String extra = cursor.getString(cursor.getColumnIndex("extra"));

					ReceivedIntentItem intent = new ReceivedIntentItem();

					intent.setId(id);
					intent.setActionName(actionName);
					intent.setDate(date);
					intent.setExtra(extra);

					intents.add(intent);
					
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return intents;
	}
	
	public synchronized void deleteAllReceivedIntents() {
		logger.log("delete all intents from db");
		
		DbProvider.contentResolver.delete(ReceivedIntentsDatabase.URI, null, null);
	}
	
	/**
	 * Private because it is called only from the purge below, with ids taken from
	 * getAllReceivedIntents.
	 */
	private synchronized void deleteReceivedIntentsByID(long id){
		String where = "id_intent = " + id;
		
		logger.log("delete all intents from db");
		
		DbProvider.contentResolver.delete(ReceivedIntentsDatabase.URI, where, null);
	}
	
	/**
	 * Expired means StaticUtils reports more than zero whole days between the saved date and now,
	 * after the result is cast to int.
	 */
	private boolean isIntentExpired(String date) {
		String currentTime = StaticUtils.getDateTime();
		
		return (int)StaticUtils.getDateDiffInDays(date, currentTime) > 0;
	}
	
	/**
	 * The saved date is passed first, so the difference runs from the saved entry to the new one;
	 * for example, saved at 10:00:00 and new at 10:00:05 gives 5, which is under 7 and counts as
	 * close.
	 */
	private boolean isTimeDiffLittle(String newIntentDate, String savedIntentDate) {
		return (int)StaticUtils.getDateDiffInSeconds(savedIntentDate, newIntentDate) < 7;
	}
	
	/**
	 * Not synchronized itself, but its query runs under the lock. It returns false when no entry
	 * for this action exists yet, and true only when the latest one is under 7 seconds older and
	 * has an equal extra.
	 */
	public boolean isDuplicateIntent(ReceivedIntentItem newIntent) {
		ArrayList<ReceivedIntentItem> list = getReceivedIntentsByActionName(newIntent.getActionName());
		
		boolean isDuplicated = false;
		
		if (list.size() > 0) {
			// Index 0 is the latest entry, given the date DESC order of
			// getReceivedIntentsByActionName.
			String intentDate = list.get(0).getDate();
			String intentExtra = list.get(0).getExtra();
						
			logger.log("current intent with action " + newIntent.getActionName() + " has been received :" + newIntent.getDate());
			logger.log("last intent saved in db " + intentDate + " has been received :" + intentExtra);
			
			boolean differenceLittle = isTimeDiffLittle(newIntent.getDate(), intentDate);
			
			// A repeat with a different extra counts as new even when it comes within the 7-second
			// window.
			isDuplicated = differenceLittle && newIntent.getExtra().equals(intentExtra);
			
			if(isDuplicated){
				logger.log("intent duplicated");				
			}
		}
		
		return isDuplicated;
	}
	
	// deletes intents received at least a day before now
	public synchronized void deleteAllUnNecessaryReceivedIntent() {
		logger.log("delete all unnecessary received intents from db");
		
		ArrayList<ReceivedIntentItem> list = getAllReceivedIntents();
		for (ReceivedIntentItem intent : list) {
			if (isIntentExpired(intent.getDate())) {
				long id = intent.getId();
				deleteReceivedIntentsByID(id);
			}
		}
	}
	
	/**
	 * The items built here carry action name, date and extra but no row id. Rows are ordered by
	 * the stored date text, newest first.
	 */
	public synchronized ArrayList<ReceivedIntentItem> getReceivedIntentsByActionName(String actionName){
		ArrayList<ReceivedIntentItem> intents = new ArrayList<>();		
		String where = " action_name=? ";
		String[] selectionArgs = {actionName};
		String orderBy = "date DESC";
		
		Cursor cursor = DbProvider.contentResolver.query(ReceivedIntentsDatabase.URI, null, where, selectionArgs, orderBy);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();				
								
				do {
					ReceivedIntentItem item = new ReceivedIntentItem();
					String actionNameString = cursor.getString(cursor.getColumnIndex("action_name"));
					String date = cursor.getString(cursor.getColumnIndex("date"));
					String extra = cursor.getString(cursor.getColumnIndex("extra"));
					
					item.setActionName(actionNameString);
					item.setDate(date);
					item.setExtra(extra);
					
					intents.add(item);
					
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return intents;
	}
}
