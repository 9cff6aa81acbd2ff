package com.belvator.security.suite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.entities.LicenseKeyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows license keys and marks trial ones. The list passed in is shared with the base adapter.
 */
public class LicenseArrayAdapter extends ArrayAdapter<LicenseKeyEntity> {
	private Context mContext;
	private List<LicenseKeyEntity> licensesList;
	
	// View lookup cache
	public class ViewHolder {
		TextView txv_licenseNumber;
		TextView txv_trial;
	}
	
	public LicenseArrayAdapter(Context context, int resourceID, ArrayList<LicenseKeyEntity> licensesList) {
		super(context, resourceID, licensesList);
		this.mContext = context;
		this.licensesList = licensesList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get data item for this position
		final LicenseKeyEntity licenseKey = this.licensesList.get(position);
		ViewHolder holder; // to reference the child views
		View rowView; // view lookup cache stored in tag
		
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = LayoutInflater.from(mContext);
			rowView = li.inflate(R.layout.license_row, parent, false); // inflate xml row item
			
			holder.txv_licenseNumber = rowView.findViewById(R.id.txvLicenseNumber); // cache views
			holder.txv_trial = rowView.findViewById(R.id.isTrial);
			rowView.setTag(holder); // associate view holder with row view
		}
		else {
			holder = (ViewHolder) convertView.getTag(); // use held reference for row
			rowView = convertView;
		}
		// set item name
		holder.txv_licenseNumber.setText(licenseKey.getKey());
		// GONE rather than INVISIBLE, so non-trial rows leave no gap. Visibility is set in both
		// cases because recycled rows keep the last state.
		holder.txv_trial.setVisibility(licenseKey.isTrial() ? View.VISIBLE : View.GONE);
		
		return rowView; // row view for list index
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty. This also means getView is never reached with a null list.
		return this.licensesList != null ? licensesList.size() : 0;
	}
}
