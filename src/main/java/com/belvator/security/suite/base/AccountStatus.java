/*
 * Turns a server's license reply, given as a JSON string, into a device status and type that the
 * app can query. The constructor parses the reply and saves each accepted reply, encrypted, under
 * the "apks" setting. On most error replies or parse failures it decrypts that saved copy through
 * load and parses it instead. Helper methods fill the grace-period fields and the h3g
 * unsubscription URL from the same JSON objects. The checks and getters only read fields the
 * constructor set, so each instance is a fixed snapshot of one reply.
 */
package com.belvator.security.suite.base;

import android.content.Context;
import android.text.TextUtils;

import app.util.CryptoUtils;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatus {
    /**
     * Values of deviceStatus, parsed from the "status" string of the reply's info object.
     */
    public static final int DEVICE_ACTIVE = 1;
    public static final int DEVICE_SUSPENDED = 0;
    public static final int DEVICE_INACTIVE = -1;

    /**
     * Values of deviceType, parsed from the "type" string of the reply's info object.
     */
    public static final int DESKTOP_FULL = 0;
    public static final int MOBILE_TRIAL = 1;
    public static final int MOBILE_FULL = 2;
    public static final int DESKTOP_TRIAL = 3;
    public static final int DEVICE_NEED_REINSTALL = 104;

    private int deviceStatus;//0 suspend 1 actif # 
    private int deviceType;//0 desktop premium 1 android trial 2 android premium  3 desktop trial
    private int remainingDays;
    private String registration_date = "";
    private String expire_date = "";
    private boolean app_need_reinstall = false;
    private String grace_period="";
    private String grace_period_left="";

    /**
     * Stays null unless an additionalInfo entry holds an h3g_subscription key.
     */
    private String h3gUnsubscriptionUrl=null;

    public AccountStatus(Context context , String json){
        // These defaults stay in place when neither the reply nor a saved copy can be parsed: an
        // active trial device with 30 remaining days.
        app_need_reinstall = false;
        deviceStatus = DEVICE_ACTIVE;
        deviceType = MOBILE_TRIAL;

        remainingDays = 30;
        // A null reply becomes empty, which fails JSON parsing below and leads to the saved-copy
        // fallback in the catch block.
        if(json == null)
            json = "";

        // The bare reply "1102" is not JSON; it marks the device inactive and is saved exactly as
        // received.
        if(json.equals("1102")){
            deviceStatus = DEVICE_INACTIVE;
            save(context, json);
            return;
        }

        try{
            JSONObject jo = new JSONObject(json);
            // Only response 1 is a success. A missing "response" key throws, and the catch block
            // then falls back to the saved copy.
            if(jo.getInt("response") == 1){
                checkForH3GUnsubscription(jo);
                JSONObject locIO = jo.optJSONObject("info");
                // When info is a string rather than an object, the value "8000" (any case) marks
                // the device inactive and stores the reply.
                if(locIO == null){
                    String strInfo = jo.optString("info");
                    if(!TextUtils.isEmpty(strInfo) && strInfo.equalsIgnoreCase("8000")){
                        deviceStatus = DEVICE_INACTIVE;
                        save(context, json);
                        return;
                    }
                }
                // type and status arrive as strings; a non-numeric value makes Integer.parseInt
                // below throw, which sends control to the catch fallback.
                String type = locIO.getString("type");
                String status = locIO.getString("status");
                registration_date = locIO.optString("registration_date");
                expire_date = locIO.optString("expiration_date");
                checkForGraceDetails(locIO);

                deviceStatus = Integer.parseInt(status);
                deviceType = Integer.parseInt(type);
                // Saving only after both numbers parsed keeps a reply with unparsable numbers out
                // of the saved copy.
                save(context, json);
            }
            else{
                // optInt gives 0 when err_code is absent, and 0 matches no branch, so it reaches
                // the fallback. Codes 103, 104 and 11320 return with the default fields and
                // without loading the saved copy.
                int errCode = jo.optInt("err_code");
                if(errCode == 103){
                    ApplicationSettings.getInstance().putBoolean(context, "has_email_change", true);
                    return;
                }
                else if(errCode == 104){//l'application doit etre recharge
                    app_need_reinstall = true;
                    return;
                }
                else if(errCode == 11320){//username as change du le serveur
                    ApplicationSettings.getInstance().putBoolean(context, "has_email_change", true);
                    return;
                }
                // fall back to the last saved response
                String oldjson = load(context);
                if(TextUtils.isEmpty(oldjson))
                    return;
                jo = new JSONObject(oldjson);
                if(jo.getInt("response") == 1){
                    checkForH3GUnsubscription(jo);
                    JSONObject locIO = jo.optJSONObject("info");
                    if(locIO == null){
                        String strInfo = jo.optString("info");
                        if(!TextUtils.isEmpty(strInfo) && strInfo.equalsIgnoreCase("8000")){
                            deviceStatus = DEVICE_INACTIVE;
                            save(context, json);
                            return;
                        }
                    }
                    String type = locIO.getString("type");
                    String status = locIO.getString("status");
                    registration_date = locIO.optString("registration_date");
                    expire_date = locIO.optString("expiration_date");
                    checkForGraceDetails(locIO);

                    deviceStatus = Integer.parseInt(status);
                    deviceType = Integer.parseInt(type);
                }
            }
        }
        catch(Exception e){
            // Any exception from the new reply, such as a missing key or a non-numeric status,
            // ends here and applies the same saved-reply parsing.
            try{
                // fall back to the last saved response
                String oldjson = load(context);
                if(TextUtils.isEmpty(oldjson))
                    return;
                JSONObject jo = new JSONObject(oldjson);
                if(jo.getInt("response") == 1){
                    checkForH3GUnsubscription(jo);
                    JSONObject locIO = jo.optJSONObject("info");
                    if(locIO == null){
                        String strInfo = jo.optString("info");
                        if(!TextUtils.isEmpty(strInfo) && strInfo.equalsIgnoreCase("8000")){
                            deviceStatus = DEVICE_INACTIVE;
                            save(context, json);
                            return;
                        }
                    }
                    String type = locIO.getString("type");
                    String status = locIO.getString("status");
                    registration_date = locIO.optString("registration_date");
                    expire_date = locIO.optString("expiration_date");
                    checkForGraceDetails(locIO);

                    deviceStatus = Integer.parseInt(status);
                    deviceType = Integer.parseInt(type);
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * optString returns an empty string for a missing key, which isGracePeriod treats as no grace
     * period.
     */
    private void checkForGraceDetails(JSONObject jo){
        grace_period = jo.optString("grace_period");
        grace_period_left = jo.optString("grace_period_left");
    }

    /**
     * Keeps the first h3g_subscription value found in additionalInfo, scanning in array order.
     * Entries that are not objects are logged and skipped. If no entry has the key, the field
     * keeps its previous value.
     */
    private void checkForH3GUnsubscription(JSONObject jo){
        if(!jo.has("additionalInfo")){
            h3gUnsubscriptionUrl = null;
            return;
        }
        JSONArray jsonArrays = jo.optJSONArray("additionalInfo");
        if(jsonArrays == null){
            h3gUnsubscriptionUrl = null;
            return;
        }
        if(jsonArrays.length() == 0){
            h3gUnsubscriptionUrl = null;
            return;
        }
        for(int x = 0 ; x < jsonArrays.length(); x++){
            try{
                JSONObject loc = jsonArrays.getJSONObject(x);
                if(loc.has("h3g_subscription")){
                    h3gUnsubscriptionUrl = loc.optString("h3g_subscription");
                    return;
                }
            }
            catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only after a reply carrying err_code 104.
     */
    public boolean appShouldBeReinstalled(Context context) {
        return app_need_reinstall;
    }

    /**
     * Only a suspended device (0) counts here; an inactive device (-1) is caught by isValid
     * instead.
     */
    public boolean isInvalidLicense() {
        return deviceStatus == DEVICE_SUSPENDED;
    }

    /**
     * A suspended device still passes this check; only an inactive device or a mobile trial with
     * fewer than one remaining day fails.
     */
    public boolean isValid(){
        if(deviceStatus == DEVICE_INACTIVE)
            return false;
        if(deviceType == MOBILE_TRIAL && remainingDays < 1)
            return false;
        return true;
    }

    /**
     * Needs an expiration date and a grace_period_left that parses to a positive integer: "3"
     * gives true, while "0" or "abc" give false.
     */
    public boolean isGracePeriod(){
        if(TextUtils.isEmpty(expire_date))
            return false;
        if(TextUtils.isEmpty(grace_period_left))
            return false;
        int leftTime = 0;
        try{
            leftTime = Integer.valueOf(grace_period_left);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        return leftTime > 0;
    }

    /**
     * Only an active device of type MOBILE_FULL (2) counts as paid; an active DESKTOP_FULL (0)
     * still returns true here.
     */
    public boolean isFreeVersion(){
        if(deviceStatus != DEVICE_ACTIVE)
            return true;
        return deviceType == MOBILE_FULL ? false : true;
    }

    public int getDeviceType(){
        return deviceType;
    }

    public int getDeviceStatus(){
        return deviceStatus;
    }

    /**
     * Encrypts the raw reply text and stores it under "apks"; any exception is only logged.
     */
    private void save(Context cxt, String json){
        try{
            ApplicationSettings.getInstance().put(cxt, "apks", CryptoUtils.encrypt("Smart Phone", json));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored and an empty string when decryption fails. Both callers
     * treat either result as no saved reply.
     */
    private String load(Context cxt){
        String json = ApplicationSettings.getInstance().get(cxt, "apks");
        if(json == null)
            return null;

        String jsonRB = "";
        try {
            jsonRB = CryptoUtils.decrypt("Smart Phone", json);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return jsonRB;
    }

    /**
     * Empty when the parsed reply had no registration_date, or when no reply was parsed at all.
     */
    public String getRegisteredDate() {
        return registration_date;
    }

    public String getExpirationDate() {
        return expire_date;
    }

    public String getH3GUnsubscriptionURL() {
        return h3gUnsubscriptionUrl;
    }
}
