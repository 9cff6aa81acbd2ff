/*
 * Shows a list of strings, each row with a remove icon. Tapping remove does not change the list
 * here. It wraps the string and its row position in a GenericItem and hands it to the callback,
 * which decides what to remove. getCount and getItem read the constructor's list, and addItem
 * appends to it before refreshing.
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
import com.belvator.security.suite.entities.GenericItem;
import com.belvator.security.suite.interfaces.ViewUpdateCallBack;
import com.belvator.security.suite.utils.Logger;

import java.util.ArrayList;

public class GenericArrayAdapter extends ArrayAdapter<String> {
	private final Logger logger = Logger.withTag("(MSS)" + GenericArrayAdapter.class.getSimpleName());
	
	private Context context;
	/**
	 * The same instance is passed to super, so both addItem and the inherited remove change this
	 * list.
	 */
	private ArrayList<String> itemList;
	/**
	 * Receives every remove tap on a non-null string. It is the only path by which a tap leads to
	 * removal.
	 */
	private ViewUpdateCallBack<GenericItem> removeItemCallBack;
	
	public GenericArrayAdapter(Context context, int textViewResourceID, ArrayList<String> itemList,
			ViewUpdateCallBack<GenericItem> removeItemCallBack) {
		super(context, textViewResourceID, itemList);
		this.itemList = itemList;
		this.context = context;
		this.removeItemCallBack = removeItemCallBack;
	}
	
	@Override
	public String getItem(int position) {
		String item = null;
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
	
	public void addItem(String item) {
		itemList.add(item);
		this.notifyDataSetChanged();
	}
	
	@Override
	public void remove(String item) {
		super.remove(item);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String item = this.getItem(position);
		ViewHolder holder; // to reference the child views
		View rowView; // view lookup cache stored in tag
		
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = LayoutInflater.from(getContext());
			rowView = li.inflate(R.layout.generic_row_item, parent, false); // inflate xml row item
			
			holder.img_removeItem = rowView.findViewById(R.id.imgView_removeItem); // cache views
			holder.txv_itemName = rowView.findViewById(R.id.txv_itemName);
			rowView.setTag(holder); // associate view holder with row view
		}
		else {
			holder = (ViewHolder) convertView.getTag(); // use held reference for row
			rowView = convertView;
		}
		// attach the item to the remove button
		holder.img_removeItem.setTag(item);
		// The string is read from the button's tag at click time, while the position is the one
		// captured when the row was last bound.
		holder.img_removeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String itemToDelete = (String) view.getTag();
				if (itemToDelete != null) {
					// Tapping the third row, for example, sends the string shown there with
					// position 2.
					GenericArrayAdapter.this.removeItemCallBack.onClick(new GenericItem(itemToDelete, position));
				}
			}
		});
		// set item name
		if (item != null) {
			// A null entry leaves the row's earlier text in place.
			holder.txv_itemName.setText(item);
		}
		return (rowView); // return row view for list index
	}
	
	/**
	 * Holds the two child views found once at inflation, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView txv_itemName;
		ImageView img_removeItem;
	}
}
