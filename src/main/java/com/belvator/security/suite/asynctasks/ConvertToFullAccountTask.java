/*
 * Converts the account to a full one by passing the device ID, stored login and password and the
 * answer string to Gateway.convertMobileAccountGoogle while a progress dialog is shown. FAILED
 * opens a one-button error dialog; its button finishes the activity and opens LicensesActivity.
 * SUCCESS_HAS_FULL reloads LicensesActivity only when the current activity is one. Any other
 * status only closes the progress dialog. The String arrays given to execute are ignored; all
 * input comes from the constructor.
 */
package com.belvator.security.suite.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.LicensesActivity;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.BILLING_RS_STATUS;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.StaticUtils;

import java.lang.ref.WeakReference;

public class ConvertToFullAccountTask extends AsyncTask<String[], Void, BILLING_RS_STATUS> {

    private WeakReference<Activity> activity;
    /**
     * Forwarded unchanged to the gateway call as its last argument.
     */
    private String answer;

    private ProgressDialog progress;

    public ConvertToFullAccountTask(Activity activity, String answer) {
        this.activity = new WeakReference<>(activity);
        this.answer = answer;
    }

    @Override
    protected void onPreExecute() {

        progress = new ProgressDialog(activity.get());
        progress.setMessage(activity.get().getString(R.string.bought_prod_key));
        progress.setCancelable(false);
        progress.show();

        super.onPreExecute();
    }

    @Override
    protected BILLING_RS_STATUS doInBackground(String[]... strings) {
        // The weak reference is resolved here on the worker thread, and the activity is handed to
        // the gateway call.
        return convertToFull(activity.get(), answer);
    }

    @Override
    protected void onPostExecute(BILLING_RS_STATUS result) {

        if (progress != null) {
            progress.dismiss();
        }

        switch (result) {
            case FAILED:
                // Errors while building the dialog, such as an activity that is already gone, are
                // caught so the task ends quietly.
                try {
                    StaticUtils.showGenericDialog_1btn(activity.get(),
                            activity.get().getResources().getString(R.string.billing_error),
                            activity.get().getResources().getString(R.string.could_not_convert_account), 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Finishing and then starting LicensesActivity again reloads
                                    // the licenses screen, so it shows the converted account.
                                    activity.get().finish();
                                    Intent intent = new Intent(activity.get(), LicensesActivity.class);
                                    activity.get().startActivity(intent);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case SUCCESS_HAS_FULL:
                // When the task runs from another activity, success has no visible effect beyond
                // closing the progress dialog.
                if (activity.get() instanceof LicensesActivity) {
                    activity.get().finish();
                    Intent intent = new Intent(activity.get(), LicensesActivity.class);
                    activity.get().startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Should start the full convertion
     *
     * @param answer
     * @return the billing status returned by the backend
     */
    private BILLING_RS_STATUS convertToFull(Activity activity, String answer) {


        // Credentials come from the same "login" and "reg_password" settings keys the other tasks
        // use; the returned status is passed back to onPostExecute as is.
        BILLING_RS_STATUS result = Gateway.convertMobileAccountGoogle(activity,
                StaticUtils.getDeviceID(activity),
                ApplicationSettings.getInstance().get(activity, "login"),
                ApplicationSettings.getInstance().get(activity, "reg_password"),
                answer);

        return result;
    }


}
