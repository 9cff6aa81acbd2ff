/*
 * Asks Gateway.checkLicenseKey whether a key is usable on this device and turns the integer answer
 * into either navigation or an error dialog. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground returns -2 when offline and otherwise the gateway's code. onPostExecute dismisses
 * the dialog and switches on that code. Code 1 opens LoginActivity carrying the key; 100, 105 and
 * 600 each have their own message, and -1, -2 and unknown codes show generic failure or connection
 * texts. The activity is held strongly across all three phases.
 */
package com.belvator.security.suite.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.wizard.LoginActivity;

/*!
 * DESC: check license key
 */

public class CheckLicenseKeyTask extends AsyncTask<Void, Void, Integer> {
    // context
    private Activity mActivity;

    private ProgressDialog checkLicenseProgressDialog;

    // dati in ingresso
    private String mLicensekey;

    /**
     * Never reassigned after its initial 0, so the installExist extra given to LoginActivity is
     * false.
     */
    private int installExist = 0;

    public CheckLicenseKeyTask(Activity mActivity, String mLicensekey) {
        this.mActivity = mActivity;
        this.mLicensekey = mLicensekey;
    }


    @Override
    protected void onPreExecute() {
        checkLicenseProgressDialog = new ProgressDialog(mActivity);
        checkLicenseProgressDialog.setMessage(mActivity.getString(R.string.license_key_progress));
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();
    }


    @Override
    protected Integer doInBackground(Void... params) {
        // Offline yields -2, kept apart from the gateway's -1 so the user gets the connection
        // message instead of a generic failure.
        if (StaticUtils.isPhoneConnected(mActivity)) {
            String deviceID = StaticUtils.getDeviceID(mActivity);
            return Gateway.checkLicenseKey(mLicensekey, deviceID);
        }
        return -2;
    }


    @Override
    protected void onPostExecute(Integer result) {

        // Dismiss errors are swallowed so the result below is still handled even if the dialog's
        // window is already gone.
        try {
            // se aperto allora chiudo il progress dialog
            if (checkLicenseProgressDialog != null) {
                checkLicenseProgressDialog.dismiss();
            }
        } catch (Exception exc) {
        }

        switch (result) {

            case 1:
                // An empty string is the fallback when no smart email was stored, so the extra is
                // always present.
                String smartEmail = ApplicationSettings.getInstance().get(mActivity, "smart_email", "");

                // The current activity is not finished, so the user can come back to it from the
                // login screen.
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("licenseKey", mLicensekey);
                intent.putExtra("installExist", installExist == 0 ? false : true);
                intent.putExtra("smart_email", smartEmail);
                mActivity.startActivity(intent);
                break;

            case 100: // licence key passed is invalid
                StaticUtils.showErrorDialog(mActivity, mActivity.getString(R.string.license_key_title), mActivity.getString(R.string.license_key_invalid));
                break;

            case 105:
                StaticUtils.showErrorDialog(mActivity, mActivity.getString(R.string.license_key_title), mActivity.getString(R.string.license_key_maxinstalls));
                break;

            case 600:
                StaticUtils.showErrorDialog(mActivity, mActivity.getString(R.string.license_key_title), mActivity.getString(R.string.license_key_fail_600));
                break;

            case -1:
                StaticUtils.showErrorDialog(mActivity, mActivity.getString(R.string.license_key_title), mActivity.getString(R.string.license_key_fail));
                break;

            case -2: // NO INTERNET CONNECTION
                StaticUtils.showErrorDialog(mActivity, mActivity.getString(R.string.registration_failed), mActivity.getString(R.string.check_connection));
                break;

            // -1 and any unlisted code show the same generic failure text.
            default:  // unsupported results
                StaticUtils.showErrorDialog(mActivity, mActivity.getString(R.string.license_key_title), mActivity.getString(R.string.license_key_fail));
                break;
        }
    }
}
