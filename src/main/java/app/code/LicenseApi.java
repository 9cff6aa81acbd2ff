/*
 * Activates a license key for an account. It posts the caller's credentials, key and pid together
 * with device and app details read from the platform build info and app configuration.
 */
package app.code;

import app.util.DeviceUtils;

import android.os.Build;

import config.AppInfo;

import java.util.Hashtable;

import network.ApiResponse;

public class LicenseApi extends ApiBase {

    private static LicenseApi instance = null;

    private LicenseApi() {
    }

    public static LicenseApi getInstance() {
        if (instance == null) {
            instance = new LicenseApi();
        }
        return instance;
    }

    /**
     * Reads args by position as username, password, license key and pid. Fewer than four throws
     * ArrayIndexOutOfBoundsException, and extras are ignored. Scanner version and phone number are
     * always sent as fixed values.
     */
    public ApiResponse activateLicense(String... args) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("username", args[0]);
        params.put("password", args[1]);
        params.put("license_key", args[2]);
        params.put("pid", args[3]);
        params.put("os", Build.VERSION.RELEASE);
        params.put("device_type", "android");
        params.put("device_name", Build.MODEL);
        params.put("version", AppInfo.VERSION);
        params.put("scanner_version", "0");
        params.put("phone_number", "");
        params.put("app_type", String.valueOf(DeviceUtils.getEdition(null)));
        params.put("main_application", "1");
        return super.post("https://api.example".concat("/account/license"), params);
    }

}
