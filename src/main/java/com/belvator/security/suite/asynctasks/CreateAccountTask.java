/*
 * Creates a user account on the server in the background and, on success, replaces local license
 * and registration data before chaining into a login. onPreExecute shows a blocking progress
 * dialog. doInBackground posts the credentials from the Bundle to the "/account" endpoint.
 * onPostExecute dismisses the dialog and, based on the response code, either starts a LoginTask or
 * shows an error dialog. The login and password fields carry the credentials from the background
 * step to the result step, so execute needs a Bundle with "login" and "reg_password" keys.
 */
package com.belvator.security.suite.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.LicenseController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.gateway.ProductLoginHandler;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.wizard.RegistrationOperations;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountTask extends AsyncTask<Bundle, Void, ResponseObject> {

	private final Logger        logger = Logger.withTag("(MSS)" +CreateAccountTask.class.getSimpleName()); //name($tag) of the current class using LoggerMSS

	/**
	 * Held weakly so a pending request does not keep a closed screen alive; each UI step checks
	 * get() for null before using it.
	 */
	private WeakReference<Activity> mActivity;
	private ProgressDialog progressDialog;
	/**
	 * Filled in doInBackground and read again in onPostExecute to start the login; they stay null
	 * if the request never ran.
	 */
	private String login;
	private String password;

	public CreateAccountTask(Activity activity) {
		this.mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	protected void onPreExecute() {
		if(mActivity.get() !=  null){
			progressDialog = new ProgressDialog(mActivity.get());
			progressDialog.setMessage(mActivity.get().getString(R.string.please_wait));
			// Not cancelable, so the user cannot dismiss it while the request is in flight;
			// onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected ResponseObject doInBackground(Bundle... params) {
		ResponseObject responseObject = null;
		if(mActivity.get() != null){
			// -10 is a local marker outside the HTTP status range, so onPostExecute can tell a
			// missing network apart from any server reply.
			if(!StaticUtils.isPhoneConnected(mActivity.get())){
				//manage no connectivity and return error response obj
				return new ResponseObject("", -10); //-10 => no network
			}
			else {
				Bundle bundle = params[0];

				login = bundle.getString("login");
				password = bundle.getString("reg_password");
				responseObject = ProductLoginHandler.getInstance().perform("/account", login,
						password); //createAccount
				// Local state is touched only on HTTP 200: stored licenses are deleted and
				// registration data cleared before the new login and password are saved, so the
				// saved credentials belong to the new account.
				if (responseObject != null && responseObject.getResponseCode() == HttpURLConnection.HTTP_OK) {

					//if account created
					LicenseController.getInstance().deleteAllLicensesFromLocalDb();
					//clear registration data in db
					RegistrationOperations.getInstance().performLocalRegistrationClear();

					//save login and password to local db
					RegistrationOperations.getInstance().performLocalRegistration(login, password);

				}
			}
		}
		// Null here means either the screen was gone or the handler returned no response; in the
		// first case nothing is shown later, because onPostExecute checks the same weak reference
		// again.
		return responseObject;
	}

	@Override
	protected void onPostExecute(ResponseObject responseObject) {
		// Dismissed before the activity check so the dialog is closed even when no result can be
		// shown.
		if(progressDialog != null){
			progressDialog.dismiss(); //progress loading dialog
		}
		
		if(mActivity.get() != null){
			if (responseObject == null) {
				//generic error
				StaticUtils.showGenericDialog_1btn(mActivity.get(),
						mActivity.get().getString(R.string.create_acc_btn),
						mActivity.get().getString(R.string.account_creation_error_description), 1);
				return;
			}
			if (responseObject.getResponseCode() == -10) {
				//no connectivity
				StaticUtils.showGenericDialog_1btn(mActivity.get(),
						mActivity.get().getString(R.string.account_error),
						mActivity.get().getString(R.string.check_connection), 2);
			} else {
				
				switch (responseObject.getResponseCode()) {

					case HttpURLConnection.HTTP_OK:
						logger.log("########## account created #####");
						
						// The login step receives the SHA-1 of the password under the same
						// "reg_password" key, not the plain text that was sent to create the
						// account.
						Bundle bundle = new Bundle();
						bundle.putString("login", login);
						bundle.putString("reg_password", StaticUtils.sha1(password));	
	
						ApplicationSettings.getInstance().putBoolean(BelvatorApp.getAppContext(), "PossiblePIDUpdated", false);
	
						//---- LOGIN TASK
						new LoginTask(mActivity.get(), false).execute(bundle);
	
						break;
	
					case 422:
						logger.log("server cannot process the request because of a generic error");
						StaticUtils.showGenericDialog_1btn(mActivity.get(), mActivity.get().getString(R.string.account_error), mActivity.get().getString(R.string.prod_login_server_err), 1);
	
						// The body is parsed only for logging; error 19124 adds a log line, while
						// the dialog shown above is the same for every 422.
						try {
							if (!TextUtils.isEmpty(responseObject.getResponse())) {
								JSONObject responseJSONObject = new JSONObject(responseObject.getResponse());
								if (responseJSONObject.getInt("error") == 19124) {
									logger.log("cannot save the account"); 
								}
							}
	
						} catch (JSONException e) {
							//error creating Json Object
							logger.log("parsing response error"); 
							e.printStackTrace();
						}
						break;
	
					case HttpURLConnection.HTTP_CONFLICT:
						logger.log("account already exist");
						StaticUtils.showGenericDialog_1btn(mActivity.get(), mActivity.get().getString(R.string.account_error), mActivity.get().getString(R.string.account_already_exist), 1);
						break;
	
					case HttpURLConnection.HTTP_BAD_REQUEST:
						logger.log("username and password missing");
						StaticUtils.showGenericDialog_1btn(mActivity.get(), mActivity.get().getString(R.string.account_error), mActivity.get().getString(R.string.account_username_password_not_defined), 1);
						break;
	
					// Any other status, such as 401 or 500, gets the generic server-error dialog.
					default:
						StaticUtils.showGenericDialog_1btn(mActivity.get(), mActivity.get().getString(R.string.account_error), mActivity.get().getString(R.string.prod_login_server_err), 1);
						break;
				}
			}
		}
	}
}
