/*
 * Links a license key to the user account by sending the stored login, password, key and device ID
 * to Gateway.associateLicenseKey. On HTTP 200 it replaces the local license list with the reply's
 * "licenses" array. The network call and the database rewrite run on the worker thread, and the
 * raw ResponseObject goes to onPostExecute. onPostExecute parses the body again and routes by
 * status code. With a login_token it saves the token, registers the Firebase token, sends location
 * and anti-theft settings, then opens the tutorial, the PIN screen or the dashboard. Without one
 * it clears local registration and opens login. Error codes map to string resources, which are
 * shown only when the activity is a LicensesActivity.
 */
package com.belvator.security.suite.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.CreatePinActivity;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.LicensesActivity;
import com.belvator.security.suite.activities.tutorial.TutorialMainActivity;
import com.belvator.security.suite.antitheft.GPSUtils;
import com.belvator.security.suite.controller.LicenseController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.LicenseKeyEntity;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.utils.FirebaseUtils;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.wizard.LoginActivity;
import com.belvator.security.suite.wizard.RegistrationOperations;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociatesLicenseKeyToUserAccount extends AsyncTask<Void, Void, ResponseObject> {
    /**
     * The tag is prefixed with "(MSS)" plus the simple class name so these log lines can be
     * filtered together.
     */
    private final Logger logger = Logger.withTag("(MSS)" + AssociatesLicenseKeyToUserAccount.class.getSimpleName());
    private ProgressDialog checkLicenseProgressDialog;
    /**
     * Held weakly; every UI step reads it through mActivity.get(), so those steps expect the
     * activity to still be reachable.
     */
    private WeakReference<Activity> mActivity;

    // dati in ingresso
    private String mLicensekey;

    public AssociatesLicenseKeyToUserAccount(Activity activity, String mLicensekey) {
        this.mActivity = new WeakReference<>(activity);
        this.mLicensekey = mLicensekey;
    }

    @Override
    protected void onPreExecute() {

        // Requires a live activity at execute time, since get() is dereferenced at once to build
        // the dialog.
        checkLicenseProgressDialog = new ProgressDialog(mActivity.get());
        checkLicenseProgressDialog.setMessage(mActivity.get().getString(R.string.license_key_progress));
        checkLicenseProgressDialog.setCancelable(false);
        checkLicenseProgressDialog.show();
    }


    @Override
    protected ResponseObject doInBackground(Void... params) {
        // Stays null when offline; onPostExecute turns null into code -1, so no connection ends in
        // the default branch (license_unable_to_associate_error), not in case -10.
        ResponseObject responseObject = null;

        if (StaticUtils.isPhoneConnected(mActivity.get())) {

            String deviceID = StaticUtils.getDeviceID(mActivity.get());
            // Login and password are read from settings and passed as they are, even if empty; the
            // server decides what to answer.
            responseObject = Gateway.associateLicenseKey(
                    ApplicationSettings.getInstance().get(mActivity.get(), "login"),
                    ApplicationSettings.getInstance().get(mActivity.get(), "reg_password"),
                    mLicensekey,
                    deviceID
            );

            // -1 stands for "no response object" so the comparison below needs no null branch.
            int reponseCode = responseObject != null ? responseObject.getResponseCode() : -1;
            if (reponseCode == 200) { // SUCCESS
                JSONObject object;
                try {
                    // A 200 with an empty body skips the whole refresh and leaves the stored
                    // licenses untouched.
                    if (!TextUtils.isEmpty(responseObject.getResponse())) {
                        object = new JSONObject(responseObject.getResponse());


                        //aggiorno il database inserendo l'installazione corrente
                        LicenseController.getInstance().deleteAllLicensesFromLocalDb();

                        // The old licenses are already deleted at this point, so a 200 body
                        // without "licenses" leaves the local list empty.
                        if (object.has("licenses")) {
                            JSONArray array = object.getJSONArray("licenses");
                            // Entries parsed before a malformed element are still stored, because
                            // the parser returns what it collected so far.
                            ArrayList<LicenseKeyEntity> licenseKeyList = parseLicenseJsonArray(array);
                            LicenseController.getInstance().addLicense(licenseKeyList);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON fails in the JSONObject constructor, before
                    // the delete, so the old licenses survive in that case.
                    e.printStackTrace();
                }
            }
        }

        return responseObject;
    }


    @Override
    protected void onPostExecute(ResponseObject responseObject) {
        if (checkLicenseProgressDialog != null) {
            checkLicenseProgressDialog.dismiss();
        }



        // istanza al json
        // riceper l'errore se presente
        JSONObject errObj = null;
        // The same body is parsed again here; despite its name, errObj also carries the success
        // payload such as login_token.
        if (responseObject != null && !TextUtils.isEmpty(responseObject.getResponse())) {
            try {
                errObj = new JSONObject(responseObject.getResponse());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int responseCode = responseObject != null ? responseObject.getResponseCode() : -1;


        switch (responseCode) {
            case 200: // OK success

                logger.log("license has been associated");

                //se ho il token allora vado direttamente alla dashboard

                if (errObj != null && errObj.has("login_token")) {
                    // The server key "login_token" is stored locally under the different key
                    // "log_token".
                    String token = errObj.optString("login_token");

                    // Saved before the Firebase, location and anti-theft calls that follow.
                    ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "log_token", token);


                    //registro il token di firebase corrente nell'account utente
                    FirebaseUtils.registerCurrentFirebaseToken();


                    // Posizione antifurto
                    GPSUtils.sendCurrentLocation(mActivity.get(), true, true);

                    //invio l'stato dell'antifurto al web
                    StaticUtils.sendAntiTheftSettings(mActivity.get());

                    // Routing: tutorialCompleted false opens the tutorial; tutorialCompleted true
                    // with pinCreated false opens CreatePinActivity; both true opens
                    // DashboardActivity.
                    Intent intent;
                    if (ApplicationSettings.getInstance().getBoolean(mActivity.get(), "tutorialCompleted")) {
                        if (!ApplicationSettings.getInstance().getBoolean(mActivity.get(), "pinCreated")) {
                            intent = new Intent(mActivity.get(), CreatePinActivity.class);
                        } else {
                            intent = new Intent(mActivity.get(), DashboardActivity.class);
                        }
                    } else {
                        intent = new Intent(mActivity.get(), TutorialMainActivity.class);
                    }

                    // NEW_TASK together with CLEAR_TASK empties the back stack, so no explicit
                    // finish() is needed here, unlike the login branch.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mActivity.get().startActivity(intent);


                } else {


                    //il token non c'è quindi l'utente dovrà fare il login
                    RegistrationOperations.getInstance().performLocalRegistrationClear();
                    // Local registration is cleared first so the login screen starts from an empty
                    // account state.
                    Intent intent = new Intent(mActivity.get(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.get().startActivity(intent);
                    mActivity.get().finish();
                }


                break;

            case 400: // REQUEST PARAMS
                logger.log("pid or key missing");
                showResponseMessage(R.string.license_unable_to_associate_error);
                break;

            case 403:
            case 422:

                // Default text for 403 and 422 when the reply gives no known error code.
                int message = R.string.license_key_invalid;

                try {

                    if (errObj != null && errObj.has("error")) {

                        // getInt throws if "error" is not numeric; the catch below then swallows
                        // it and no message is shown at all.
                        int error = errObj.getInt("error");

                        // Example: error 11719 shows license_key_maxinstalls and 19118 shows
                        // license_key_fail_600; 19123, 19106 and 11607 only log; the three
                        // invalid-key codes keep license_key_invalid.
                        switch (error) {
                            case 19123: // impossibile salvare il device, che dovrebbe essere nuovo
                                logger.log("impossibile salvare il device, che dovrebbe essere nuovo");
                                break;

                            case 19106: // impossibile caricare il device dato il pid
                                logger.log("impossibile caricare il device dato il pid");
                                break;

                            case 11607: // impossibile aggiornare il database inserendo l'installazione corrente
                                logger.log("impossibile aggiornare il database inserendo l'installazione corrente");
                                break;

                            case 11719: // max slot
                                message = R.string.license_key_maxinstalls;
                                break;

                            case 19118: // expired
                                message = R.string.license_key_fail_600;
                                break;

                            case 11611:
                            case 11614:
                            case 11714: // invalid key
                                break;
                        }
                    }

                    // The string is resolved here only for the log line; showResponseMessage
                    // receives the resource id.
                    String resMessage = mActivity.get().getString(message);
                    logger.log(resMessage);

                    showResponseMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Reached only when the gateway itself reports -10; a missing connection in
            // doInBackground produces code -1 instead.
            case -10: // NO INTERNET CONNECTION
                this.showResponseMessage(R.string.check_connection);
                logger.log("no internet connection");
                break;

            default:
                showResponseMessage(R.string.license_unable_to_associate_error);
                break;

        }
    }



    /**
     * Each license field is read with opt accessors, so a missing key becomes "", 0 or false
     * instead of an error. A non-object element throws and ends the loop, and the entries read
     * before it are still returned.
     */
    static ArrayList<LicenseKeyEntity> parseLicenseJsonArray(JSONArray array){

        ArrayList<LicenseKeyEntity> licenseKeyList = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {

                JSONObject licenseJsonObject = array.getJSONObject(i);

                LicenseKeyEntity licenseKeyEntity = new LicenseKeyEntity();
                licenseKeyEntity.setKey(licenseJsonObject.optString("key"));
                licenseKeyEntity.setInstallations_limit(licenseJsonObject.optInt("installations_limit"));
                licenseKeyEntity.setInstallations_count(licenseJsonObject.optInt("installations_count"));
                licenseKeyEntity.setCurrent(licenseJsonObject.optBoolean("is_current"));
                licenseKeyEntity.setType(licenseJsonObject.optString("type"));
                licenseKeyEntity.setTrial(licenseJsonObject.optBoolean("is_trial"));
                licenseKeyEntity.setExpirationDate(licenseJsonObject.optString("expiration_date"));
                licenseKeyEntity.setExpired(licenseJsonObject.optBoolean("expired"));
                licenseKeyList.add(licenseKeyEntity);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return licenseKeyList;

    }

    /**
     * Messages reach the screen only through LicensesActivity; from any other activity they are
     * dropped without a trace.
     */
    private void showResponseMessage(int res) {

        if (mActivity != null) {
            if (mActivity.get() instanceof LicensesActivity) {
                ((LicensesActivity) mActivity.get()).showResponseMessage(res);
            }
        }
    }
}
