package com.belvator.security.suite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.entities.VirusItem;

import java.util.ArrayList;

/**
 * Lists the threats of the last scan: the app or file name, its package and the kind of threat.
 * The list passed in is shared with the base adapter, so remove() changes both.
 */
public class VirusResultsListAdapter extends ArrayAdapter<VirusItem> {
	private final int resourceId;

	public VirusResultsListAdapter(Context context, int resourceId, ArrayList<VirusItem> virusItems) {
		super(context, resourceId, virusItems);
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VirusItem item = getItem(position);
		ViewHolder holder; // to reference the child views
		View row;

		if (convertView == null) {
			holder = new ViewHolder();
			row = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			holder.txv_threatName = row.findViewById(R.id.txv_threatName);
			holder.txv_threatPackage = row.findViewById(R.id.txv_threatPackage);
			holder.txv_threatType = row.findViewById(R.id.txv_threatType);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			row = convertView;
		}

		if (item != null) {
			holder.txv_threatName.setText(item.get_virus_name());
			holder.txv_threatPackage.setText(item.get_package_name());
			// The stored status is the server's code 1..4: infected, offensive adware, adware,
			// trackware.
			String[] types = getContext().getResources().getStringArray(R.array.arr_virus_types);
			int status = item.get_virus_status();
			holder.txv_threatType.setText(status >= 1 && status <= types.length ? types[status - 1] : "");
		}
		return row;
	}

	private static class ViewHolder {
		TextView txv_threatName;
		TextView txv_threatPackage;
		TextView txv_threatType;
	}
}
