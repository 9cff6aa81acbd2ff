/*
 * Fills read-only list rows with an activity log entry's title, description and timestamp. A
 * recycled row is reused when the list offers one, and otherwise a new one is inflated. The
 * constructor's list backs getCount and getItem, and addItem appends to it before refreshing.
 */
package com.belvator.security.suite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.entities.ActivityLogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityLogListAdapter extends ArrayAdapter<ActivityLogItem>{

	private ArrayList<ActivityLogItem> items;
	private final Context main_ctx;

	public ActivityLogListAdapter(Context context, int textViewResourceId, ArrayList<ActivityLogItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.main_ctx = context;
	}

	public void addItem(ActivityLogItem item){
		this.items.add(item);

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int cnt = 0;
		if (this.items != null)
			cnt = this.items.size();

		return cnt;
	}

	@Override
	public ActivityLogItem getItem(int position) { 
		ActivityLogItem item = null;

		if (this.items != null ) 
			item = this.items.get(position);

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes whenever entries before it are
		// added or removed.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) { 
			LayoutInflater inflater = (LayoutInflater) main_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the root's XML layout params are not applied.
			v = inflater.inflate(R.layout.activitylog_lv_item, null);
		} 

		ActivityLogItem item = this.items.get(position);
		if (item != null) {
			TextView txv_itemName = v.findViewById(R.id.tv_itemname);
			// Each lookup is null-checked, so a layout lacking a given view just leaves that field
			// unset.
			if (txv_itemName != null) 
				txv_itemName.setText((item.get_activityLogTitle()).trim());

			TextView txv_message = v.findViewById(R.id.tv_actlog_msg);
			if (txv_message != null) 
				txv_message.setText((item.get_description().trim()));

			// set date
			TextView txv_date = v.findViewById(R.id.tv_date);
			if (txv_date != null) {
				// get_date is read as epoch milliseconds. SimpleDateFormat built from a pattern
				// alone uses the default locale for month names and the AM/PM marker.
				Date logDate = new Date(item.get_date());
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
				txv_date.setText(sdf.format(logDate));
			}
		} 

		return v; 
	}
}
