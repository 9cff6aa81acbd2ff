/*
 * Binds quarantined items to recycled list rows through a view holder kept in each row's tag. Each
 * bind fills the name, description and a formatted date. It also attaches one click listener to
 * both buttons, and that listener reports the bound item and the clicked button's id to the
 * hosting context. The context must therefore implement QuarantineCallback, or a click fails with
 * a ClassCastException.
 */
package com.belvator.security.suite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.callbacks.QuarantineCallback;
import com.belvator.security.suite.entities.QuarantineItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists quarantined threats with their name, date and description. The delete and restore buttons
 * hand the row's item and the button id to the hosting screen, which must implement
 * QuarantineCallback.
 */
public class QuarantineAdapter extends ArrayAdapter<QuarantineItem> {
	/**
	 * Layout inflated for every new row; it must contain the five view ids looked up in getView.
	 */
	private final int resourceId;

	public QuarantineAdapter(Context context, int resourceId, ArrayList<QuarantineItem> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuarantineItem item = getItem(position);
		ViewHolder holder; // to reference the child views
		View row;

		// Views are looked up only when a row is first inflated; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			row = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			holder.txv_fileName = row.findViewById(R.id.txv_quarantineFileName);
			holder.txv_date = row.findViewById(R.id.txv_quarantineDate);
			holder.txv_description = row.findViewById(R.id.txv_quarantineDescription);
			holder.btn_remove = row.findViewById(R.id.imgbtn_removeFile);
			holder.btn_restore = row.findViewById(R.id.imgbtn_restoreFile);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			row = convertView;
		}

		if (item != null) {
			holder.txv_fileName.setText(item.get_fileName());
			holder.txv_description.setText(item.get_description());
			// The stored date is treated as epoch milliseconds and shown on a 12-hour clock with
			// seconds and an AM/PM marker, in the device's locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.getDefault());
			holder.txv_date.setText(sdf.format(new Date(item.get_date())));
		}

		// Built on every bind, so a recycled row always reports the item it currently shows. The
		// button id lets the host tell remove from restore.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				((QuarantineCallback<QuarantineItem, Integer>) getContext()).onItemSelected(item, v.getId());
			}
		};
		holder.btn_remove.setOnClickListener(listener);
		holder.btn_restore.setOnClickListener(listener);
		return row;
	}

	private static class ViewHolder {
		TextView txv_fileName;
		TextView txv_date;
		TextView txv_description;
		View btn_remove;
		View btn_restore;
	}
}
