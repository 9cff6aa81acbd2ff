package adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.R;
import com.belvator.security.suite.utils.Logger;
import com.engine.droid.scanner.utils.ActivityLogUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import app.storage.PackagePinStore;
import model.AppLockItem;

/**
 * Rows of the app-locking list: icon, label and a lock switch. Locking asks for a PIN of 4 to 6
 * digits and stores it in PackagePinStore; unlocking removes the app's row. Both are written to
 * the activity log.
 */
public class AppLockAdapter extends ArrayAdapter<AppLockItem> {
	private final Logger logger = Logger.withTag("(MSS)" + AppLockAdapter.class.getSimpleName());

	private ArrayList<AppLockItem> itemList;

	public AppLockAdapter(Context context, int textViewResourceId, ArrayList<AppLockItem> itemList) {
		super(context, textViewResourceId, itemList);
		this.itemList = itemList;
	}

	@Override
	public AppLockItem getItem(int position) {
		AppLockItem item = null;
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
		final AppLockItem item = this.getItem(position);
		ViewHolder holder; // to reference the child views
		View rowView; // view lookup cache stored in tag

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = LayoutInflater.from(getContext());
			rowView = li.inflate(R.layout.new_applock_item_list, parent, false); // inflate xml row item

			holder.img_appIcon = rowView.findViewById(R.id.imageView_applock_icon); // cache views
			holder.txv_appLabel = rowView.findViewById(R.id.textView_applock_label);
			holder.switch_lock = rowView.findViewById(R.id.switch_applock);
			rowView.setTag(holder); // associate view holder with row view
		}
		else {
			holder = (ViewHolder) convertView.getTag(); // use held reference for row
			rowView = convertView;
		}

		if (item != null) {
			holder.img_appIcon.setImageDrawable(item.getIcon());
			holder.txv_appLabel.setText(item.getLabel());
			holder.switch_lock.setChecked(item.isLocked());
			// A click, not a checked change, so that recycling a row never locks or unlocks an app.
			holder.switch_lock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The switch shows the stored state until the change is done.
					((SwitchCompat) v).setChecked(item.isLocked());
					if (item.isLocked()) {
						unlockApp(item);
					} else {
						showPinDialog(item);
					}
				}
			});
		}
		return (rowView); // return row view for list index
	}

	private void unlockApp(AppLockItem item) {
		PackagePinStore.getInstance().delete(item.getPackageName());
		item.setLocked(false);
		logger.log("application " + item.getPackageName() + " unlocked");
		ActivityLogUtils.setMessageLog(item.getLabel(), false);
		notifyDataSetChanged();
	}

	private void lockApp(AppLockItem item, String pincode) {
		item.setPincode(pincode);
		PackagePinStore.getInstance().insert(item);
		item.setLocked(true);
		logger.log("application " + item.getPackageName() + " locked");
		ActivityLogUtils.setMessageLog(item.getLabel(), true);
		notifyDataSetChanged();
	}

	/**
	 * The PIN dialog of the lock screen, asking here for the PIN that will unlock the app. It is
	 * not cancelable: Cancel leaves the app unlocked.
	 */
	private void showPinDialog(final AppLockItem item) {
		final Dialog dialog = new Dialog(getContext(), R.style.AppTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.application_locking_code_layout);
		dialog.setCancelable(false);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			window.setAttributes(wlp);
		}
		dialog.show();

		final TextInputLayout inputLayout = dialog.findViewById(R.id.text_input_application_locking_pin_code);
		final EditText edtPincode = dialog.findViewById(R.id.edit_text_application_locking_pin_code);
		edtPincode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		edtPincode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		TextView txvCaption = dialog.findViewById(R.id.text_view_enter_pincode_description);
		txvCaption.setText(getContext().getString(R.string.applock_set_pin_summary, item.getLabel()));

		Button btnCancel = dialog.findViewById(R.id.btn_cancel_pin_code);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnActivate = dialog.findViewById(R.id.btn_activate_pin_code);
		btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pincode = edtPincode.getText().toString().trim();
				inputLayout.setErrorEnabled(false);
				if (TextUtils.isEmpty(pincode)) {
					inputLayout.setErrorEnabled(true);
					inputLayout.setError(getContext().getString(R.string.enter_pin_code_caption));
					return;
				}
				if (pincode.length() < 4 || pincode.length() > 6) {
					inputLayout.setErrorEnabled(true);
					inputLayout.setError(getContext().getString(R.string.enter_between_4and6_digits));
					return;
				}
				lockApp(item, pincode);
				dialog.dismiss();
			}
		});
	}

	private static class ViewHolder {
		ImageView img_appIcon;
		TextView txv_appLabel;
		SwitchCompat switch_lock;
	}
}
