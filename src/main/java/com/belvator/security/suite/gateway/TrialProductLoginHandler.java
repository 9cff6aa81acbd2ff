/*
 * Sends a trial-product login to the server. It builds a table from five positional arguments plus
 * device details read from the Android Build class, then posts it through the inherited
 * old-version POST helper to the trial login endpoint. getInstance hands out one lazily created
 * instance, and the context-taking overload returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.Hashtable;

public class TrialProductLoginHandler extends GatewayHandler {
    private static TrialProductLoginHandler instance;

    private TrialProductLoginHandler() {
        // Exists only to defeat instantiation.
    }

    public static TrialProductLoginHandler getInstance() {
        if (instance == null) {
            instance = new TrialProductLoginHandler();
        }
        return instance;
    }

    /*
    param[0]: package id
    param[1]: email
    param[2]: password
    param[3]: version
    param[4]: language
     */
    @Override
    public ResponseObject perform(String... param) {
        // Hashtable rejects null values, so a null package id, email, version or language throws
        // NullPointerException here. Only the password is turned into an empty string when it is
        // null or empty. param also needs at least five elements.
        Hashtable<String, String> mHashMap = new Hashtable<>();
        String password = param[2];
        mHashMap.put("pid", param[0]);
        mHashMap.put("email", param[1]);
        mHashMap.put("password", TextUtils.isEmpty(password) ? "" : password);
        mHashMap.put("os", "Android " + Build.VERSION.RELEASE);
        mHashMap.put("version", param[3]);
        mHashMap.put("device_type", "android");
        mHashMap.put("dev_name", Build.MODEL);
        mHashMap.put("main_application", "1");
        mHashMap.put("app_type", String.valueOf(StaticUtils.getAssetData(null)));
        mHashMap.put("language", param[4]);
        return super.do_POST_Request_OldVersion(Configuration.SERVER_URL.concat("/auth/trial_product_login"), mHashMap);
    }

    @Override
    public ResponseObject perform(Context cnt, String... param) {
        return null;
    }
}
