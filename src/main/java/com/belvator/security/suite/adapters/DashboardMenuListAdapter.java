/*
 * Shows each dashboard menu string as one row with surrounding whitespace trimmed. A recycled row
 * is reused when supplied, and otherwise a new one is inflated with no parent. getCount and
 * getItem read the constructor's list and fall back to 0 and null when it is null.
 */
package com.belvator.security.suite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.security.suite.R;

import java.util.ArrayList;

public class DashboardMenuListAdapter extends ArrayAdapter<String> {
	private ArrayList<String> items;
	private final Context main_ctx;

	public DashboardMenuListAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.main_ctx = context;
	}

	public void addItem(String item){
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
	public String getItem(int position) { 
		String item = null;

		if (this.items != null ) 
			item = this.items.get(position);

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when earlier entries are added or removed.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) { 
			LayoutInflater inflater = (LayoutInflater) main_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.dashmenu_lv_item, null);
		} 

		// A null entry skips binding, so a recycled row keeps its previous text.
		String item = this.items.get(position);
		if (item != null) {
			TextView txv_itemName = v.findViewById(R.id.tv_dashmenu_itemname);
			// A missing view id means the text is left untouched.
			if (txv_itemName != null) 
				txv_itemName.setText((item.trim()));


		} 

		return v; 
	}
}
