/*
 * Requests a password reset for an email address in the background and reports the outcome in a
 * dialog. onPreExecute shows a non-cancelable progress dialog, doInBackground calls the gateway
 * with the email and the device ID, and onPostExecute dismisses the dialog and picks a message
 * from the integer result.
 */
package com.belvator.security.suite.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.StaticUtils;

import java.lang.ref.WeakReference;

public class ForgotPasswordTask extends AsyncTask<Void, Void, Integer> {
	
	private ProgressDialog forgotpswProgressDialog;

	private WeakReference<Activity> mActivity;
	
	/**
	 * Set once in the constructor; used both for the request and to complete the success message.
	 */
	private String mEmail;

	public ForgotPasswordTask(Activity activity, String mEmail) {
		mActivity = new WeakReference<Activity>(activity);
		this.mEmail = mEmail;
	}

	@Override
	protected void onPreExecute() {

		if (mActivity.get() != null) {
			forgotpswProgressDialog = new ProgressDialog(mActivity.get());
			forgotpswProgressDialog.setMessage(mActivity.get().getString(R.string.forgot_pass_progress));
			forgotpswProgressDialog.setCancelable(false);
			forgotpswProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {

		Integer result;

		// Connectivity is checked through the application context, so the request still runs if
		// the activity has already been closed; only the dialogs depend on the activity.
		if(StaticUtils.isPhoneConnected(BelvatorApp.getAppContext())){
			String deviceId = StaticUtils.getDeviceID(BelvatorApp.getAppContext());
			result = Gateway.forgotPassword(mEmail, deviceId);
		}
		else{
			//no connectivity, manage network errors into onPostExecute.
			result = -10;//no connectivity code
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(final Integer result) {

		if (forgotpswProgressDialog != null)
			forgotpswProgressDialog.dismiss();

		if (mActivity.get() != null) {

			// Codes 1, 0 and 116 come from the gateway and -10 from the local connectivity check;
			// every other value falls through to the generic failure message.
			switch (result) {

			case 1: // reset password successfully
				StaticUtils.showGenericDialog_1btn(mActivity.get(),
						mActivity.get().getString(R.string.reset_psw_lbl),
						mActivity.get().getString(R.string.forgot_pass_success).concat(" ").concat(mEmail)
								.concat("."),2);
				break;

			case 0: // invalid or incorrect email address
				StaticUtils.showGenericDialog_1btn(mActivity.get(),
						mActivity.get().getString(R.string.reset_psw_lbl),
						mActivity.get().getString(R.string.invalid_incorrect_emailaddress),1);
				break;
				
			case 116: // device registered with a different account
				StaticUtils
						.showGenericDialog_1btn(mActivity.get(),
								mActivity.get().getString(R.string.error_caption),
								mActivity.get().getString(R.string.device_reg_diff_acc),1);
				break;

			case -10: // no Internet connection
				StaticUtils.showGenericDialog_1btn(mActivity.get(),
						mActivity.get().getString(R.string.error_caption),
						mActivity.get().getString(R.string.no_internet_connection),2);
				break;

			default: // error occurred
				StaticUtils.showGenericDialog_1btn(mActivity.get(),
						mActivity.get().getString(R.string.error_caption),
						mActivity.get().getString(R.string.forgot_pass_fail),2);
				break;
			}
		}

	}
}
