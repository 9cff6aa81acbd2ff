/*
 * Wraps each request the app makes behind one static method: it packs the arguments into a String
 * array or a JSON body, hands them to a handler singleton, then turns the reply into a plain int,
 * boolean, string or list. Many replies are JSON objects whose integer "response" is 1 on success,
 * with details under "info" and failure codes under "error_code". Many methods catch exceptions,
 * print the stack trace and fall back to a default result. Several read the saved "login",
 * "reg_password" or "log_token" through ApplicationSettings and the device id from StaticUtils.
 * Two write back: checkExistingInstallation stores the account email, and
 * convertMobileAccountGoogle rewrites the local licence records.
 */
package com.belvator.security.suite.gateway;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.controller.LicenseController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.BILLING_RS_STATUS;
import com.belvator.security.suite.entities.LicenseKeyEntity;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.entities.SafeBrowsingItem;
import com.belvator.security.suite.utils.Configuration;
import app.util.LanguageUtils;
import com.belvator.security.suite.utils.StaticUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {

    public static final String OK = "ok";

    /**
     * Builds a JSON request from reqFromMenu: 1 adds only a "web_control" block, 2 only an
     * "antiphishing" block, and 3 adds both, each marked enabled for the "android" platform. Any
     * other value leaves the object empty, so "{}" is sent without the url. The saved log token
     * defaults to "" when none is stored. Nothing is returned; the result is left to
     * VwallVerifyUrlHandler, which gets the activity and the array {token, link, json}.
     */
    public static void checkUrlAddress(Activity activity,String link,byte reqFromMenu){
        final String logToken = ApplicationSettings.getInstance().get(activity, "log_token", "");
        JSONObject jsonObject = new JSONObject();
        JSONObject webControl = new JSONObject();
        JSONObject antiPhish = new JSONObject();
        switch (reqFromMenu){
            case 1:{//Web Control only
                try {
                    webControl.put("enabled",true);
                    webControl.put("platform","android");
                    jsonObject.put("url", link);
                    jsonObject.put("web_control",webControl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2:{//Antiphishing only
                try {
                    antiPhish.put("enabled",true);
                    antiPhish.put("platform","android");
                    jsonObject.put("url", link);
                    jsonObject.put("antiphishing",antiPhish);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3:{
                try {
                    antiPhish.put("enabled",true);
                    antiPhish.put("platform","android");
                    webControl.put("enabled",true);
                    webControl.put("platform","android");
                    jsonObject.put("url", link);
                    jsonObject.put("antiphishing",antiPhish);
                    jsonObject.put("web_control",webControl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // Argument order matters to the handler: token first, then the raw link, then the
        // serialized JSON body.
        VwallVerifyUrlHandler.getInstance().perform(activity, new String[]{logToken , link, jsonObject.toString()});


    }
    /**
     * Sends {"add": link} and returns the handler's numeric response code rather than a parsed
     * body, or -1 if the JSON could not be built.
     */
    public static int vWallAddUrlToWhitelist(String link){
        JSONObject obj = new JSONObject();
        try {
            obj.put("add",link);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return VwallWhiteListHandler.getInstance().addOrRemoveUrl_WhiteList(obj.toString()).getResponseCode();
    }
    /**
     * Expects a body like {"info":[{"host":"a.com"},{"host":"b.com"}]} and returns
     * ["a.com","b.com"]. An empty body gives an empty list. A missing "info" array or an entry
     * without "host" throws JSONException and makes the method return null, so callers must tell
     * null (bad reply) from empty (no entries).
     */
    public static ArrayList<String> vWallgetWhitelist(){
        ArrayList<String> urls = new ArrayList<>();
        ResponseObject response = VwallWhiteListHandler.getInstance().getWhiteList();
        try{
            if(!TextUtils.isEmpty(response.getResponse())) {

                    JSONObject obj = new JSONObject(response.getResponse());
                    JSONArray array = obj.getJSONArray("info");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        urls.add(j.getString("host"));
                    }

            }
        }catch (JSONException e){
            return null;
        }
        return urls;

    }
    /**
     * Puts both "add" and "remove" into one body, so an edit is a single call that swaps the old
     * entry for the new one. The return value is the handler's response code, or -1 if building
     * the JSON failed.
     */
    public static int vWalleditUrlInWhitelist(String add, String remove){

        JSONObject obj = new JSONObject();
        try {
            obj.put("add",add);
            obj.put("remove",remove);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return VwallWhiteListHandler.getInstance().addOrRemoveUrl_WhiteList(obj.toString()).getResponseCode();
    }
    /**
     * Success here means the handler's response code equals HttpURLConnection.HTTP_OK (200); any
     * other code, including a JSON build failure, gives false.
     */
    public static boolean vWallRemoveUrlFromWhitelist(String remove){

        JSONObject obj = new JSONObject();
        try {
            obj.put("remove",remove);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if(VwallWhiteListHandler.getInstance().addOrRemoveUrl_WhiteList(obj.toString()).getResponseCode()==HttpURLConnection.HTTP_OK){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sends the device id and Configuration.APP_VERSION. The result is true only when "response"
     * is 1 and info.status is non-zero; for example, status 1 or 2 gives true, while status 0, a
     * missing "info" or an empty reply gives false.
     */
    public static boolean checkAppForUpdate(Context context){
        boolean  isUpdateAvailable = false;
        String device_id = StaticUtils.getDeviceID(context);
        String version = Configuration.APP_VERSION;
        String response = CheckAppUpdateHandler.getInstance().perform(new String[]{device_id,version}).getResponse();
        try {
            // A parse error or a missing "response" key is caught below and leaves the default
            // false.
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    JSONObject info = jsonObject.optJSONObject("info");
                    if (info != null) {
                        // status 0 : no update
                        // status 1 : there is a new version.
                        isUpdateAvailable = info.optInt("status") != 0;

                        return isUpdateAvailable;
                    }
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception he) {
            he.printStackTrace();
        }


        return  isUpdateAvailable;
    }


    /**
     * Passes the reply through unparsed. The argument order is {key, email, id, type}, which
     * differs from the order checkLicenseKey uses with the same handler.
     */
    public static ResponseObject associateLicenseKey(String key,String email, String id , String type){
        return CheckLicenseKeyHandler.getInstance().perform(new String[]{key, email, id,type});
    }

    /**
     * Maps the reply for this device id to a result code: info.status 0 gives 1000, status 1 gives
     * 2000, and everything else gives 3000. That includes other status values, response not 1, an
     * empty reply and parse errors.
     */
    public static int checkExistingInstallation(Context context) {
        String device_id = StaticUtils.getDeviceID(context);
        ResponseObject response = CheckExistingInstallationHandler.getInstance().perform(new String[]{device_id});
        if (!TextUtils.isEmpty(response.getResponse())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getResponse());
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    JSONObject info = jsonObject.optJSONObject("info");
                    if (info != null) {
                        int status = info.optInt("status");
                        // The email is saved under "login" before the status is checked, so it is
                        // stored even when the method then returns 3000. optString gives "" when
                        // the key is absent, which overwrites any stored login with an empty
                        // string.
                        String email = info.optString("email");
                        ApplicationSettings.getInstance().put(context, "login", email);

                        // status 0 -> 1000, status 1 -> 2000, anything else -> 3000
                        if (status == 0) {
                            return 1000;
                        } else if (status == 1) {
                            return 2000;
                        }
                    }
                }


            } catch (JSONException je) {

                je.printStackTrace();

            } catch (Exception he) {
                he.printStackTrace();
            }
        }

        return 3000;
    }

    /**
     * Sends the saved login and "reg_password", then the licence key and device id, in that order.
     * The result is -1 by default, including when the call throws or the reply is empty.
     */
    public static int checkLicenseKey(String licensekey,String deviceid){
        ResponseObject resp=null;
        String[] txts= {ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "login", ""),
                ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "reg_password", ""), licensekey, deviceid};
        try {
            resp = CheckLicenseKeyHandler.getInstance().perform(txts);
        }catch (Exception e){

            e.printStackTrace();
        }
        int value = -1;
        // Result mapping: response 1 gives 1; error codes 11611, 11614, 11714, 11705 and 11706
        // give 100; 11719 gives 105; 19118 gives 600. Any other code keeps -1. For example,
        // {"response":0,"error_code":11719} returns 105. optInt yields 0 for a missing error_code,
        // and 0 matches no branch.
        if(resp!=null && !TextUtils.isEmpty(resp.getResponse())){
            try{
                JSONObject jsonObject = new JSONObject(resp.getResponse());
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    value = 1;
                }else if(jsonObject.optInt("error_code")==11611 || jsonObject.optInt("error_code")==11614 || jsonObject.optInt("error_code")==11714 ){
                    value = 100;
                }else if(jsonObject.optInt("error_code")==11719){
                    value = 105;
                }else if(jsonObject.optInt("error_code")==19118){
                    value = 600;
                }else if(jsonObject.optInt("error_code")==11705 || jsonObject.optInt("error_code")==11706){
                    value = 100;
                }
            } catch (JSONException je) {

                je.printStackTrace();

            } catch (Exception he) {
                he.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The handler receives {deviceID, fileName, filePath} in that order. If the call throws or the
     * reply is empty, the default "FAILED" is returned.
     */
    public static String uploadContactBackupZipFile(String deviceID,String fileName,String filePath){
        //Return Values
        //"UPLOADED" on success
        //"FAILED" or the server's error message otherwise
        ResponseObject resp= null;
        String[] txts= {deviceID, fileName, filePath};
        try {
            resp = ContactsBackupHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
        }
        String value  = "FAILED";
        if (resp!=null && !TextUtils.isEmpty(resp.getResponse())){
            try{
                JSONObject jsonObject = new JSONObject(resp.getResponse());
                if(jsonObject.getInt("response")==1) {
                    value = "UPLOADED";

                }
                else {
                    // optString gives "" when "error_message" is absent, so a failure reply
                    // without a message returns an empty string, not "FAILED".
                    value = jsonObject.optString("error_message");

                }
            } catch (JSONException je) {
                je.printStackTrace();

            } catch (Exception he) {
                he.printStackTrace();
            }

        }

        return value;

    }

    /**
     * The product id is prefixed before sending; for example, "abc" becomes "mobile: abc". Success
     * (SUCCESS_HAS_FULL) requires response 1 and an "info" object. Every other outcome, including
     * an exception from the handler, returns FAILED.
     */
    public static BILLING_RS_STATUS convertMobileAccountGoogle(Activity apm,String googleToken,String packagename, String orderid, String productid) {
        String[] txts = {googleToken, packagename, orderid, "mobile: ".concat(productid)};
        ResponseObject resp = null;

        try {

            resp = ConvertMobileAccount.getInstance().perform(txts);
        } catch (Exception e) {

            e.printStackTrace();
        }



        if (resp != null && !TextUtils.isEmpty(resp.getResponse())) {
            try {
                JSONObject jsonObject = new JSONObject(resp.getResponse());
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    JSONObject info = jsonObject.optJSONObject("info");
                    if (info != null) {

                        // The delete call runs before addLicense, so the licence built from this
                        // reply is added after the existing local licences are cleared, not
                        // alongside them.
                        LicenseController.getInstance().deleteAllLicensesFromLocalDb();

                        info.optInt("renewal");


                        // Each field is read with opt*, so a missing key yields "", 0 or false
                        // instead of throwing.
                        LicenseKeyEntity licenseKeyEntity = new LicenseKeyEntity();
                        licenseKeyEntity.setKey(info.optString("license_key"));
                        licenseKeyEntity.setInstallations_limit(info.optInt("installations_limit"));
                        licenseKeyEntity.setInstallations_count(info.optInt("installations_count"));
                        licenseKeyEntity.setCurrent(info.optBoolean("is_current"));
                        licenseKeyEntity.setType(info.optString("license_key_type"));
                        licenseKeyEntity.setTrial(info.optBoolean("is_trial"));
                        licenseKeyEntity.setExpirationDate(info.optString("expiration_date"));
                        licenseKeyEntity.setExpired(info.optBoolean("expired"));

                        LicenseController.getInstance().addLicense(licenseKeyEntity);
                        // Clears the saved "purchaseProduct" value only after the licence has been
                        // stored, so a failed conversion leaves it in place.
                        ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(),  "purchaseProduct", "");

                        return BILLING_RS_STATUS.SUCCESS_HAS_FULL;
                    }
                }
            } catch (JSONException je) {

                je.printStackTrace();


            } catch (Exception e) {

                e.printStackTrace();

            }

        }
        return  BILLING_RS_STATUS.FAILED;

    }

    /**
     * Uses the same argument layout as convertMobileAccountGoogle, including the "mobile: "
     * prefix. This first perform call is not wrapped in its own try, so an exception from it
     * reaches the caller.
     */
    public static boolean refundMobileAccountGoogle(String googleToken,String packagename, String orderid, String productid){
        String[] txts = {googleToken, packagename, orderid, "mobile: ".concat(productid)};
        ResponseObject resp = null;

        resp = RefundMobileAccount.getInstance().perform(txts);
        if (resp != null && !TextUtils.isEmpty(resp.getResponse())) {
            try {
                JSONObject jsonObject = new JSONObject(resp.getResponse());
                int responseCode = jsonObject.getInt("response");
                if (responseCode == 1) {
                    return true;
                } else {
                    // A second attempt is made only when the first reply parsed and its response
                    // was not 1. An empty first reply or a parse error returns false without
                    // retrying.
                    resp = RefundMobileAccount.getInstance().perform(txts); //try again to refund mobile account.
                    if (resp != null && !TextUtils.isEmpty(resp.getResponse())) {
                        try {
                            jsonObject = new JSONObject(resp.getResponse());
                            responseCode = jsonObject.getInt("response");
                            if (responseCode == 1) {
                                return true;
                            }
                        }catch (JSONException je) {
                            je.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

        /**
         * Sends device id, email and the app's language code, in that order. The result is
         * info.emailsent as an int: 0 when the call fails, the reply is empty, response is not 1,
         * "info" is missing, or emailsent is absent.
         */
        public static int forgotPassword(String email,String deviceId){
               ResponseObject responseObject=null;
               String locale=LanguageUtils.getLanguageCode(BelvatorApp.getAppContext());
            try {

                responseObject = ForgotAccountPasswordHandler.getInstance().perform(deviceId,email,locale);
            }catch (Exception e){
                e.printStackTrace();
            }
            int value=0;
            if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
                try {
                    JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                    int responseCode=jsonObject.getInt("response");
                    if(responseCode==1){
                        JSONObject info=jsonObject.optJSONObject("info");
                        if(info!=null)
                            value=info.optInt("emailsent");
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return value;
        }

    /**
     * Returns info.code only when response is 1 and info.emailsent is 1. Every other case gives
     * null, including an empty code, which is turned into null so callers only need a null check.
     */
    public static String forgotPasscode(String deviceId,String email,String password,String language){
        ResponseObject responseObject=null;
        String[] txts={email,password,deviceId,language};
        try {
            responseObject = ForgotProductPasswordHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
        }
        String value=null;
        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try{
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1){
                    JSONObject info=jsonObject.optJSONObject("info");
                    if(info!=null){
                        if(info.optInt("emailsent")==1){
                            value=info.optString("code");
                            if(TextUtils.isEmpty(value))
                                value=null;
                        }
                    }
                }
            }catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The password is hashed with StaticUtils.sha1 before sending, and the array is {device id,
     * login, hash}.
     */
    public static int checkEmailChanged(Context context, String login,String pass){
        String androidId = StaticUtils.getDeviceID(context);
        String hashedPassword = StaticUtils.sha1(pass);
        ResponseObject responseObject=null;
        String[] txts={androidId, login, hashedPassword};
        try {
            responseObject= EmailChangeHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
        }
        int value=-1;
        // Returns 1 on success and -1 when there is no reply. Otherwise it returns "err_code" (not
        // "error_code" as elsewhere), which becomes 0 when that key is missing.
        if(responseObject!=null&& !TextUtils.isEmpty(responseObject.getResponse())){
            try{
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1)
                    value=1;
                else
                    value=jsonObject.optInt("err_code");
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Wraps the list as {"categories":["x","y"]} and sends it with the full blacklist URL. The raw
     * reply string is returned unparsed, or null when the handler threw or returned nothing.
     */
    public static String uploadblacklistedCategoriesToTheServer(Context context,ArrayList<String> blackList){
        final String URL = Configuration.SERVER_URL + "/vwall/webcontrol/blacklist";

        JSONObject object=new JSONObject();
        JSONArray array=new JSONArray();
        try {
            // A null blackList throws NullPointerException here, which the JSONException catch
            // does not handle.
            for (String s : blackList)
                array.put(s);
            object.put("categories", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ResponseObject responseObject=null;
        String[] txts={
                URL,
                object.toString()
        };
        try {
            responseObject = SafeBrowsingCategoriesHandler.getInstance().uploadBlackList(txts);
        }catch (Exception e){
            e.printStackTrace();
        }

        return (responseObject!=null)? responseObject.getResponse() :null;
    }

    /**
     * The URL ends with the lower-cased language of the current locale; for example, language "en"
     * gives ".../vwall/webcontrol/categories/en". Unlike most calls here, the reply is read as a
     * top-level JSON array of category objects.
     */
    public static ArrayList<SafeBrowsingItem> getSafeBrowsingCategories(Context context) {
        // Get locale to load language specific category info
        String language = LanguageUtils.getCurrentLocale().getLanguage();
        String authToken = ApplicationSettings.getInstance().get(context, "log_token");
        final String URL = Configuration.SERVER_URL + "/vwall/webcontrol/categories" + "/" + language.toLowerCase();
        ResponseObject responseObject=null;
        String[] txts = new String[] {
                authToken,
                URL,
        };

        try {
            responseObject = SafeBrowsingCategoriesHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        // An empty reply, a handler exception or any parse error returns null. A valid empty array
        // returns an empty list.
        if (responseObject != null && !TextUtils.isEmpty(responseObject.getResponse())) {
            try {
                ArrayList<SafeBrowsingItem> arrayList = new ArrayList<>();

                JSONArray jsonArray = new JSONArray(responseObject.getResponse());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        String id = jsonObject.optString("id");
                        String title = jsonObject.optString("title");
                        String subTitle = jsonObject.optString("description");
                        // Missing fields default through opt*: "" for id, title and description,
                        // and false for "blocked".
                        Boolean state = jsonObject.optBoolean("blocked");

                        arrayList.add(new SafeBrowsingItem(id, title, subTitle, state));
                    }
                }

                return arrayList;
            }

            catch (Exception e){
                e.printStackTrace();
                return null;
            }

        }

        else return null;
    }

    /**
     * Returns info.category_key, or null when the call fails or response is not 1. A reply whose
     * info lacks the key gives "", not null.
     */
    public static String safeBrowsing(String domain,String url) {
        ResponseObject responseObject=null;
        String[] text = new String[] {
                domain,
                url
        };
        try {
            responseObject = SafeBrowsingHandler.getInstance().perform(text);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        String categoryKey=null;
        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try {
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1){
                    JSONObject info=jsonObject.optJSONObject("info");
                    if(info!=null)
                        categoryKey=info.optString("category_key");
                }
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return categoryKey;
    }

    /**
     * Sends login, device id, the extra emails, the custom message and the language code, in that
     * order. The result is true only when response is 1; the saved "login" is read without a
     * default.
     */
    public static boolean simProtection(Context context, String additionalEmails, String customMessage){
        boolean status=false;
        ResponseObject responseObject=null;
        String deviceId=StaticUtils.getDeviceID(context);
        String login=ApplicationSettings.getInstance().get(context,"login");
        String locale=LanguageUtils.getLanguageCode(context);
        String[] txts={login, deviceId, additionalEmails, customMessage, locale };
        try {
            responseObject =SimProtectionHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
            return status;
        }

        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try {
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1)
                    return true;
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * The OS string is "Android " plus release; for example, "13" gives "Android 13". The result
     * is 1 on success, error_code on failure (0 if that key is missing), or -1 when there is no
     * reply at all.
     */
    public static int sendCrashReports(Context context,String crashreports,String release){
        ResponseObject responseObject=null;
        String login=ApplicationSettings.getInstance().get(context,"login");
        String device_id= StaticUtils.getDeviceID(context);
        String osVersion= "Android ".concat(release);
        String locale=LanguageUtils.getLanguageCode(context);
        String[] txts={login,device_id,crashreports, osVersion, locale};
        try {
            responseObject=SendCrashReportHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
        }
        int value=-1;
        if(responseObject!=null&&!TextUtils.isEmpty(responseObject.getResponse())){
            try{
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1)
                    value=responseCode;
                else
                    value=jsonObject.optInt("error_code");
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Sends the new and old device ids plus StaticUtils.getAssetData(null) converted to a string.
     */
    public static boolean migrateDevice(String deviceId,String oldDeviceId){
        ResponseObject responseObject=null;
        String[] txts={deviceId,oldDeviceId,String.valueOf(StaticUtils.getAssetData(null))};
        try {
            responseObject=MigrateDeviceHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try {
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1)
                    return true;
                else {
                    // Error code 11801 is also treated as success, so this case reports true just
                    // as response 1 does.
                    int errorCode=jsonObject.optInt("error_code");
                    if(errorCode==11801)
                        return true;
                }
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the saved login and "reg_password", the device id and the video path. The result is
     * false unless the reply parses with response 1.
     */
    public static boolean recordStreamSaved(Context context,String videoPath){
        boolean status=false;
        ResponseObject responseObject=null;
        String login=ApplicationSettings.getInstance().get(context,"login");
        String pass=ApplicationSettings.getInstance().get(context,"reg_password");
        String deviceId=StaticUtils.getDeviceID(context);
        String[] txts={login,pass,deviceId,videoPath};
        try {
            responseObject=RecordStreamSavedHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try {
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                int responseCode=jsonObject.getInt("response");
                if(responseCode==1)
                    status=true;
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return status;
    }


    /**
     * Forwards the varargs unchanged as the handler's arguments. Only JSONException is caught
     * while parsing, unlike the neighbouring methods, which also catch Exception there.
     */
    public static boolean reportTouchAlert(String... params){
        ResponseObject responseObject=null;
        try {
            responseObject=TouchAlertHandler.getInstance().perform(params);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try {
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                if(jsonObject.getInt("response")==1)
                    return true;
            }catch (JSONException je){
                je.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false before any request if the device id, saved login or saved password is empty,
     * so a device without stored credentials never calls the handler.
     */
    public static boolean changeFeatureState(Context context, String feature, boolean enable){
        ResponseObject responseObject=null;
        String deviceId=StaticUtils.getDeviceID(context);
        if(TextUtils.isEmpty(deviceId))
            return false;

        String login=ApplicationSettings.getInstance().get(context,"login");
        if(TextUtils.isEmpty(login))
            return false;

        String password=ApplicationSettings.getInstance().get(context,"reg_password");
        if(TextUtils.isEmpty(password))
            return false;

        // The body is {"info":{feature: enable}} serialized with an indent of 2. If building it
        // fails, status stays "" and that empty string is still sent.
        JSONObject jsonObject=new JSONObject();
        String status="";
        try {
            JSONObject info=new JSONObject();
            info.put(feature,enable);
            jsonObject.put("info",info);
            status=jsonObject.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            responseObject=AntiTheftHandler.getInstance().perform(login,password,deviceId,status);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try {
                JSONObject resObj=new JSONObject(responseObject.getResponse());
                if(resObj.getInt("response")==1)
                    return true;
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The reply must be a JSON array; it is parsed and re-serialized, so invalid JSON does not
     * reach the caller. When the handler returns null or parsing fails, the method returns "-10"
     * if the phone is not connected and null otherwise, so callers can tell offline from other
     * failures.
     */
    public static String checkDataForMalware(String utf8Str){
        try {
            String txts[] = {  utf8Str };
            ResponseObject resp=EngineScanDataHandler.getInstance().perform(txts);
            if(resp!=null)
                 return new JSONArray(resp.getResponse()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!StaticUtils.isPhoneConnected(BelvatorApp.getAppContext()))
            return "-10";

        return null;
    }

    /**
     * Sends the device id and StaticUtils.getAssetData(null) as a string. It returns the "info"
     * object re-serialized, or null when the call fails, response is not 1 or "info" is absent.
     */
    public static String getSettings(Context context){
        String[] txts={StaticUtils.getDeviceID(context),String.valueOf(StaticUtils.getAssetData(null))};
        ResponseObject responseObject=null;
        try {
            responseObject=GetSettingsHandler.getInstance().perform(txts);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        if(responseObject!=null && !TextUtils.isEmpty(responseObject.getResponse())){
            try{
                JSONObject jsonObject=new JSONObject(responseObject.getResponse());
                if(jsonObject.getInt("response")==1){
                    if(jsonObject.has("info")){
                        JSONObject info=jsonObject.getJSONObject("info");
                        if(info!=null)
                            return info.toString();
                    }
                }
            }catch (JSONException je){
                je.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

}
