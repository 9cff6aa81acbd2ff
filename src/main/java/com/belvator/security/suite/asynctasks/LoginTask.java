package com.belvator.security.suite.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.LicensesActivity;
import com.belvator.security.suite.controller.LicenseController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.LicenseKeyEntity;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.gateway.ProductLoginHandler;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.wizard.RegistrationOperations;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the account in (POST /account/login) with the bundle's login and reg_password, plus an
 * optional licenseKey. On success it stores the account and the server's licence list and goes on
 * to the licence step: the given key, or else a current unexpired licence, is associated with the
 * account (AssociatesLicenseKeyToUserAccount routes on from there); without one, LicensesActivity
 * asks for a key. The token that opens the app is stored only by that association.
 */
public class LoginTask extends AsyncTask<Bundle, Void, ResponseObject> {

	private final Logger logger = Logger.withTag("(MSS)" + LoginTask.class.getSimpleName());

	private WeakReference<Activity> mActivity;
	private ProgressDialog progressDialog;
	// true: the password is plain and is hashed for the server; false: it already is sha1
	private boolean hashPassword;
	private String licenseKey;

	public LoginTask(Activity activity, boolean hashPassword) {
		this.mActivity = new WeakReference<Activity>(activity);
		this.hashPassword = hashPassword;
	}

	@Override
	protected void onPreExecute() {
		if (mActivity.get() != null) {
			progressDialog = new ProgressDialog(mActivity.get());
			progressDialog.setMessage(mActivity.get().getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected ResponseObject doInBackground(Bundle... params) {
		ResponseObject responseObject = null;
		if (mActivity.get() != null) {
			if (!StaticUtils.isPhoneConnected(mActivity.get())) {
				return new ResponseObject("", -10); //-10 => no network
			}
			Bundle bundle = params[0];
			String login = bundle.getString("login");
			String password = bundle.getString("reg_password");
			licenseKey = bundle.getString("licenseKey");

			responseObject = ProductLoginHandler.getInstance().perform("/account/login",
					StaticUtils.getDeviceID(mActivity.get()), login, password, String.valueOf(hashPassword));

			if (responseObject != null && responseObject.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// the stored password is always the sha1 one the server checks
				RegistrationOperations.getInstance().performLocalRegistration(login,
						hashPassword ? StaticUtils.sha1(password) : password);
				ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "wizardCompleted", "1");

				try {
					if (!TextUtils.isEmpty(responseObject.getResponse())) {
						JSONObject object = new JSONObject(responseObject.getResponse());
						if (object.has("licenses")) {
							LicenseController.getInstance().deleteAllLicensesFromLocalDb();
							LicenseController.getInstance().addLicense(
									AssociatesLicenseKeyToUserAccount.parseLicenseJsonArray(object.getJSONArray("licenses")));
						}
					}
				} catch (JSONException e) {
					logger.log("parsing response error");
					e.printStackTrace();
				}
			}
		}
		return responseObject;
	}

	@Override
	protected void onPostExecute(ResponseObject responseObject) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Activity activity = mActivity.get();
		if (activity == null) {
			return;
		}

		int responseCode = responseObject != null ? responseObject.getResponseCode() : -1;

		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				logger.log("account logged in");

				String key = licenseKey;
				if (TextUtils.isEmpty(key)) {
					// a current licence that has not expired is associated again with this device
					LicenseKeyEntity currentLicense = LicenseController.getInstance().getCurrentLicense();
					if (currentLicense != null && !currentLicense.isExpired()
							&& !StaticUtils.isCurrentLicenseExpired(currentLicense.getExpirationDate())) {
						key = currentLicense.getKey();
					}
				}

				if (!TextUtils.isEmpty(key)) {
					new AssociatesLicenseKeyToUserAccount(activity, key).execute();
				} else {
					activity.startActivity(new Intent(activity, LicensesActivity.class));
				}
				break;

			case -10:
				StaticUtils.showGenericDialog_1btn(activity, activity.getString(R.string.account_error),
						activity.getString(R.string.check_connection), 2);
				break;

			case HttpURLConnection.HTTP_BAD_REQUEST:
				logger.log("username and password missing");
				StaticUtils.showGenericDialog_1btn(activity, activity.getString(R.string.account_error),
						activity.getString(R.string.account_username_password_not_defined), 1);
				break;

			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
				logger.log("login refused");
				StaticUtils.showGenericDialog_1btn(activity, activity.getString(R.string.account_error),
						activity.getString(R.string.login_wrong_credentials), 1);
				break;

			default:
				StaticUtils.showGenericDialog_1btn(activity, activity.getString(R.string.account_error),
						activity.getString(R.string.prod_login_server_err), 1);
				break;
		}
	}
}
