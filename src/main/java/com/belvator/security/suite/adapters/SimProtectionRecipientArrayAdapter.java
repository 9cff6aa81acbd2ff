package com.belvator.security.suite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.SimProtectionController;
import com.belvator.security.suite.entities.SimProtectionRecipientItem;
import com.belvator.security.suite.interfaces.ViewUpdateCallBack;
import com.belvator.security.suite.utils.Logger;

import java.util.ArrayList;

/**
 * SIM protection recipients as rows with name, address and a delete button. Delete removes the
 * recipient from the database and the list, then reports it through the callback.
 */
public class SimProtectionRecipientArrayAdapter extends ArrayAdapter<SimProtectionRecipientItem> {
	private final Logger logger = Logger.withTag("(MSS)" + SimProtectionRecipientArrayAdapter.class.getSimpleName());

	private ArrayList<SimProtectionRecipientItem> itemList;
	private ViewUpdateCallBack<SimProtectionRecipientItem> viewUpdateCallBack;

	public SimProtectionRecipientArrayAdapter(Activity context, int textViewResourceId, ArrayList<SimProtectionRecipientItem> itemList,
			ViewUpdateCallBack<SimProtectionRecipientItem> viewUpdateCallBack) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
		this.viewUpdateCallBack = viewUpdateCallBack;
	}

	@Override
	public SimProtectionRecipientItem getItem(int position) {
		SimProtectionRecipientItem item = null;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimProtectionRecipientItem itm = this.getItem(position);

		ViewHolder holder; // to reference the child views
		View row; // view lookup cache stored in tag

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = LayoutInflater.from(getContext());
			row = li.inflate(R.layout.sim_protection_add_recipient_row_item, parent, false); // inflate xml row item

			holder.txv_recipientName = row.findViewById(R.id.txv_recipientName); // cache views
			holder.txv_recipientPhoneOrMail = row.findViewById(R.id.txv_recipientPhoneOrMail);
			holder.img_removeItem = row.findViewById(R.id.imgView_deleteRecipient);
			row.setTag(holder); // associate view holder with row view
		}
		else {
			holder = (ViewHolder) convertView.getTag(); // use held reference for row
			row = convertView;
		}
		// attach the item to the delete button, read back at click time
		holder.img_removeItem.setTag(itm);
		holder.img_removeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimProtectionRecipientItem recipientItem = (SimProtectionRecipientItem) v.getTag();
				if (recipientItem != null) {
					SimProtectionController.getInstance().deleteById(recipientItem.get_id());
					logger.log("recipient " + recipientItem.getRecipientName() + " deleted");
					itemList.remove(recipientItem);
					notifyDataSetChanged();
					// call back to update the list or the empty message
					viewUpdateCallBack.onClick(recipientItem);
				}
			}
		});
		if (itm != null) {
			holder.txv_recipientName.setText(itm.getRecipientName());
			holder.txv_recipientPhoneOrMail.setText(itm.getRecipientPhoneOrMail());
		}
		return (row); // return row view for list index
	}

	private static class ViewHolder {
		TextView txv_recipientName;
		TextView txv_recipientPhoneOrMail;
		ImageView img_removeItem;
	}
}
