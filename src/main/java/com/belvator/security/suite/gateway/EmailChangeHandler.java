/*
 * Confirms an email change with the server by posting pid, new email and the change token through
 * do_POST_Request_OldVersion. Unlike the other handlers here, the request lives in the Context
 * overload, whose context goes unused, and perform(String...) returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

/**
 * This Is Email Change Rest Hit
 */
public class EmailChangeHandler extends GatewayHandler {

    private static EmailChangeHandler instance = null;

    public static EmailChangeHandler getInstance() {
        if (instance == null) {
            instance = new EmailChangeHandler();
        }
        return instance;
    }

    private EmailChangeHandler() {
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        // Exactly three params in the order pid, email, token; other counts return null.
        if (params.length != 3) {
            return null;
        }
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("pid", params[0]);
        arguments.put("email", params[1]);
        arguments.put("email_change_token", params[2]);
        final String urlfinal = Configuration.SERVER_URL + "/customer/email_change_callback";
        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(String... params) {
        return null;
    }

}
