package com.belvator.security.suite.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.RegisterFirebaseDeviceToken;

/**
 * Hands the device's push token to the account server, so remote commands can reach it. The token
 * is the one the push service gave the app, kept under "push_token"; without one nothing is sent.
 */
public class FirebaseUtils {

    public static void registerCurrentFirebaseToken() {
        final Context context = BelvatorApp.getAppContext();
        final String token = ApplicationSettings.getInstance().get(context, "push_token");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        new Thread(() -> RegisterFirebaseDeviceToken.getInstance().perform(
                ApplicationSettings.getInstance().get(context, "login"),
                ApplicationSettings.getInstance().get(context, "reg_password"),
                StaticUtils.getDeviceID(context), token, Configuration.APP_VERSION)).start();
    }
}
