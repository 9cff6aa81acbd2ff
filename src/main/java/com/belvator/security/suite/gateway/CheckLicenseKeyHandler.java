/*
 * Submits a license key check to the account license endpoint: four caller values (username,
 * password, license key, pid) are posted together with device details from android.os.Build and
 * fixed app fields, all as form fields through do_POST_Request_OldVersion. The Context overload
 * returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.os.Build;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.Hashtable;

/**
 * This check License Key Rest Hit
 */
public class CheckLicenseKeyHandler extends GatewayHandler {

    private static CheckLicenseKeyHandler instance = null;

    public static CheckLicenseKeyHandler getInstance() {
        if (instance == null) {
            instance = new CheckLicenseKeyHandler();
        }
        return instance;
    }

    private CheckLicenseKeyHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // No count check happens here, so params needs at least four entries in that order or
        // array indexing throws.
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("username", params[0]);
        arguments.put("password", params[1]);
        arguments.put("license_key", params[2]);
        arguments.put("pid", params[3]);
        // OS release and model are read from the running device, so these fields differ per
        // handset.
        arguments.put("os", Build.VERSION.RELEASE);
        arguments.put("device_type", "android");
        arguments.put("device_name", Build.MODEL);
        arguments.put("version", Configuration.APP_VERSION);
        arguments.put("scanner_version", String.valueOf(0));
        arguments.put("phone_number", "");
        arguments.put("app_type", String.valueOf(StaticUtils.getAssetData(null)));
        arguments.put("main_application", "1");
        final String urlfinal = Configuration.SERVER_URL + "/account/license";

        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
