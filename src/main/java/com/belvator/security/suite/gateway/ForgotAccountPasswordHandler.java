/*
 * Requests an account password reset for an email by posting pid, email and language as form
 * fields through do_POST_Request_OldVersion and returning its ResponseObject; the Context overload
 * returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

/**
 * This Is Forgot Account Rest Hit
 */
public class ForgotAccountPasswordHandler extends GatewayHandler {

    private static ForgotAccountPasswordHandler instance = null;

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static ForgotAccountPasswordHandler getInstance() {
        if (instance == null) {
            instance = new ForgotAccountPasswordHandler();
        }
        return instance;
    }

    private ForgotAccountPasswordHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // Params must be pid, email and language in that order; any count other than three returns
        // null and sends nothing.
        if (params.length != 3) {
            return null;
        }
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("pid", params[0]);
        arguments.put("email", params[1]);
        arguments.put("language", params[2]);
        final String urlfinal = Configuration.SERVER_URL + "/customer/forgot_account_password";

        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
