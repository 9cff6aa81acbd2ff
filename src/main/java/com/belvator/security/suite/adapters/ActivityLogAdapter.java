/*
 * Binds activity log entries to list rows that show a title, a description, a formatted timestamp
 * and a delete icon. The list given to the constructor is kept. getCount and getItem read that
 * list directly, and addItem and remove change it and then refresh the view. Tapping delete asks
 * ActivityLogController to delete the entry. The row is dropped here only if that call returns
 * true, but the callback runs either way so the caller can update its message. Rows are recycled
 * through a ViewHolder stored in each row's tag.
 */
package com.belvator.security.suite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.entities.ActivityLogItem;
import com.belvator.security.suite.interfaces.ViewUpdateCallBack;
import com.belvator.security.suite.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActivityLogAdapter extends ArrayAdapter<ActivityLogItem> {
	private final Logger logger = Logger.withTag("(MSS)" + ActivityLogAdapter.class.getSimpleName());
	
	/**
	 * The same instance is handed to super, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ActivityLogItem> itemList;
	/**
	 * Invoked after every delete tap on a non-null item, whether or not the controller reported a
	 * successful delete.
	 */
	private ViewUpdateCallBack<ActivityLogItem> viewUpdateCallBack;
	
	public ActivityLogAdapter(Context context, int textViewResourceId, ArrayList<ActivityLogItem> itemList,
			ViewUpdateCallBack<ActivityLogItem> viewUpdateCallBack) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
		this.viewUpdateCallBack = viewUpdateCallBack;
	}
	
	@Override
	public ActivityLogItem getItem(int position) {
		ActivityLogItem item = null;
		if (this.itemList != null) {
			item = this.itemList.get(position);
		}
		return item;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (this.itemList != null) {
			count = this.itemList.size();
		}
		return count;
	}
	
	/**
	 * Appends to the backing list and refreshes. A null list throws NullPointerException here.
	 */
	public void addItem(ActivityLogItem item) {
		this.itemList.add(item);
		this.notifyDataSetChanged();
	}
	
	@Override
	public void remove(ActivityLogItem item) {
		this.itemList.remove(item);
		this.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityLogItem itm = this.getItem(position);
		
		ViewHolder holder; // to reference the child views
		View row; // view lookup cache stored in tag
		
		// Inflating with the parent but attachToRoot false applies the XML layout params without
		// adding the row, because the list view adds it itself.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = LayoutInflater.from(getContext());
			row = li.inflate(R.layout.activity_log_item, parent, false); // inflate xml row item
			
			holder.txv_activityLogName = row.findViewById(R.id.txv_activityLogName); // cache views
			holder.txv_activityLogDate = row.findViewById(R.id.txv_activityLogDate);
			holder.txv_activityLogDescription = row.findViewById(R.id.txv_activityLogDescription);
			holder.img_removeItem = row.findViewById(R.id.imgView_deleteActivityLogItem);
			row.setTag(holder); // associate view holder with row view
		}
		else {
			holder = (ViewHolder) convertView.getTag(); // use held reference for row
			row = convertView;
		}
		// attach the item to the delete button
		holder.img_removeItem.setTag(itm);
		// The listener is replaced on each bind and reads the item from the button's tag at click
		// time, so a recycled row always acts on the item it was last bound to.
		holder.img_removeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLogItem logItem = (ActivityLogItem) v.getTag();
				if (logItem != null) {
					// On a false result the list is left unchanged and only the callback runs.
					if (ActivityLogController.getInstance().deleteLogItemById(logItem)) {
						// update list view
						ActivityLogAdapter.this.remove(logItem);
					}
					// call back to update UI message
					ActivityLogAdapter.this.viewUpdateCallBack.onClick(logItem);
				}
			}
		});
		// set item name
		if (itm != null) {
			holder.txv_activityLogName.setText(itm.get_activityLogTitle());
			holder.txv_activityLogDescription.setText(itm.get_description());
			// set date text
			Date logDate = new Date(itm.get_date());
			// The pattern gives a month abbreviation in the device locale, a 12-hour clock with
			// seconds, and an AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.getDefault());
			holder.txv_activityLogDate.setText(sdf.format(logDate));
		}
		
		return (row); // row view for list index
	}
	
	/**
	 * Holds the child views found once at inflation, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView txv_activityLogName;
		TextView txv_activityLogDate;
		TextView txv_activityLogDescription;
		ImageView img_removeItem;
	}
}
