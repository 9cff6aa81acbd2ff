/*
 * Asks the server to send a forgotten device PIN: email, password, pid and language are posted as
 * form fields to the forgot_device_pin endpoint through do_POST_Request_OldVersion; the Context
 * overload returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

/**
 * This Forgot Password Rest Hit
 */
public class ForgotProductPasswordHandler extends GatewayHandler {

    private static ForgotProductPasswordHandler instance = null;

    public static ForgotProductPasswordHandler getInstance() {
        if (instance == null) {
            instance = new ForgotProductPasswordHandler();
        }
        return instance;
    }

    private ForgotProductPasswordHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // Exactly four params are required, in the order email, password, pid, language, unlike
        // the pid-first order of most handlers here; other counts return null.
        if (params.length != 4) {
            return null;
        }
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("email", params[0]);
        arguments.put("password", params[1]);
        arguments.put("pid", params[2]);
        arguments.put("language", params[3]);
        final String urlfinal = Configuration.SERVER_URL + "/device/forgot_device_pin";

        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
