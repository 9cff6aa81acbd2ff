/*
 * Builds and posts the request that converts a billing receipt into a full account license. The
 * caller supplies four account values. Device and app details come from the platform build info, a
 * stored preference and the app configuration. Everything is sent through ApiBase.post on a lazily
 * created singleton.
 */
package app.code;

import app.util.DeviceUtils;

import android.os.Build;
import android.text.TextUtils;

import prefs.PrefsManager;

import com.belvator.security.suite.BelvatorApp;

import config.AppInfo;

import java.util.Hashtable;

import network.ApiResponse;

public class BillingConversionApi extends ApiBase {

    private static BillingConversionApi instance = null;

    private BillingConversionApi() {
    }

    public static BillingConversionApi getInstance() {
        if (instance == null) {
            instance = new BillingConversionApi();
        }
        return instance;
    }

    public ApiResponse convertFullAccountBilling(String... args) {
        // Exactly four args are required, in the order pid, email, password, receipt. Any other
        // count returns null and sends no request.
        if (args.length != 4) return null;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pid", args[0]);
        params.put("email", args[1]);
        params.put("password", args[2]);
        params.put("receipt", args[3]);
        String type = PrefsManager.getInstance().getString(BelvatorApp.getContext(), "storetypeparam");
        // A stored store type that is null or empty falls back to the key source value 1.
        if (TextUtils.isEmpty(type)) {// handle null store type
            type = String.valueOf(1);
        }
        params.put("key_source", type);
        params.put("os", Build.VERSION.RELEASE);
        params.put("device_type", "android");
        params.put("device_name", Build.MODEL);
        params.put("version", AppInfo.VERSION);
        params.put("scanner_version", "0");
        params.put("phone_number", "");
        params.put("app_type", String.valueOf(DeviceUtils.getEdition(null)));
        params.put("main_application", "1");
        return super.post("https://api.example".concat("/license/convert_full_account_billing"), params);
    }

}
