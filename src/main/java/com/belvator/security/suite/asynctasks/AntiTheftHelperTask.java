/*
 * Pushes the saved anti-theft settings string to the server through AntiTheftHandler, signed with
 * the stored login, password and device ID. onPreExecute shows a non-cancelable progress dialog,
 * but only when the context is a NewAntitheftActivity. doInBackground returns -10 when offline. It
 * returns UPLOAD_SETTINGS_FAIL on the first missing value, on a non-200 reply or on any exception,
 * and returns UPLOAD_SETTINGS_OK after clearing the pending flag. onPostExecute closes the dialog.
 * The context is held through a WeakReference, so the task does not keep it from being garbage
 * collected.
 */
package com.belvator.security.suite.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.NewAntitheftActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.gateway.AntiTheftHandler;
import com.belvator.security.suite.utils.StaticUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Uploads the stored anti-theft settings only when the "sig_antitheft_data_sent" flag marks them
 * as pending. The flag is deleted only after the server answered the upload with HTTP 200.
 */
public class AntiTheftHelperTask extends AsyncTask<String[], Void, Integer> {


    /**
     * Stays null unless onPreExecute saw a NewAntitheftActivity, which is why onPostExecute checks
     * it before closing.
     */
    private ProgressDialog progressDialog;

    /**
     * The result codes of doInBackground; the offline result -10 has no named constant and is
     * distinct from both.
     */
    private static final int UPLOAD_SETTINGS_FAIL = -1;
    private static final int UPLOAD_SETTINGS_OK = 1;

    private WeakReference<Context> mcontext;

    public AntiTheftHelperTask(Context context) {
        this.mcontext = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {

        if (mcontext != null) {
            // instanceof is false for a null referent, so a context that was already collected
            // simply gets no dialog.
            if (mcontext.get() instanceof NewAntitheftActivity) {
                progressDialog = new ProgressDialog(mcontext.get());
                progressDialog.setMessage(mcontext.get().getString(R.string.settings_remote_update));

                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        super.onPreExecute();

    }

    @Override
    protected Integer doInBackground(String[]... strings) {

        // Connectivity is checked against the application context, not the weakly held one, so it
        // works even if that context is gone.
        if (!StaticUtils.isPhoneConnected(BelvatorApp.getAppContext()))
            return -10;

        try {


            //controllo se ho dati da inviare
            String dataSent = "";
            dataSent = ApplicationSettings.getInstance().get(
                    BelvatorApp.getAppContext(),
                    "sig_antitheft_data_sent");

            // A missing flag or "0" means nothing is pending; this returns the same FAIL code as a
            // real error, so callers cannot tell "nothing to send" from "send failed".
            if (TextUtils.isEmpty(dataSent) || dataSent.equalsIgnoreCase("0"))
                return UPLOAD_SETTINGS_FAIL;

            // Device ID, data, login and password are each required; the first empty one ends the
            // task before any network call is made.
            String deviceID = StaticUtils.getDeviceID(BelvatorApp.getAppContext());

            if (TextUtils.isEmpty(deviceID))
                return UPLOAD_SETTINGS_FAIL;

            String antiTheftData = ApplicationSettings.getInstance().get(
                    BelvatorApp.getAppContext(),
                    "sig_antitheft_data");

            if (TextUtils.isEmpty(antiTheftData))
                return UPLOAD_SETTINGS_FAIL;


            //invio i dati in remoto
            final AntiTheftHandler antiTheftHandler = AntiTheftHandler.getInstance();

            String login = ApplicationSettings.getInstance().get(
                    BelvatorApp.getAppContext(),
                    "login");

            if (TextUtils.isEmpty(login))
                return UPLOAD_SETTINGS_FAIL;


            String password = ApplicationSettings.getInstance().get(
                    BelvatorApp.getAppContext(),
                    "reg_password");

            if (TextUtils.isEmpty(password))
                return UPLOAD_SETTINGS_FAIL;


            // Without a 200 answer (or if perform throws) the delete below is skipped and the data
            // stays marked as pending.
            ResponseObject response = antiTheftHandler.perform(login, password, deviceID, antiTheftData);
            if (response == null || response.getResponseCode() != HttpURLConnection.HTTP_OK)
                return UPLOAD_SETTINGS_FAIL;

            //è andata a buon fine, adesso rimuovo il bit dati inviati
            ApplicationSettings.getInstance().delete(
                    BelvatorApp.getAppContext(),
                    "sig_antitheft_data_sent");
            return UPLOAD_SETTINGS_OK;

        } catch (Exception e) {
            // Any exception, from the settings store or from perform, lands here and leaves the
            // pending flag in place for a later attempt.
            e.printStackTrace();
        }

        return UPLOAD_SETTINGS_FAIL;

    }

    @Override
    protected void onPostExecute(Integer integer) {

        if (progressDialog != null) {
            // The dialog is cancelled only while the context is still reachable, since cancelling
            // a dialog of a destroyed window can fail.
            if (mcontext.get() != null) {
                progressDialog.cancel();
            }
        }

        switch (integer) {
            case UPLOAD_SETTINGS_FAIL:
                break;
        }

        super.onPostExecute(integer);
    }
}
