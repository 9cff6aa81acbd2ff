/*
 * Sends anti-theft details to the server as a form POST: perform(String...) maps positional params
 * onto named fields and returns whatever the inherited do_POST_Request_OldVersion gives back,
 * while the Context overload returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

/**
 * This Is Anti Theft Rest Hit
 */
public class AntiTheftHandler extends GatewayHandler {

    private static AntiTheftHandler instance = null;

    public static AntiTheftHandler getInstance() {
        if (instance == null) {
            instance = new AntiTheftHandler();
        }
        return instance;
    }

    @Override
    public ResponseObject perform(String... params) {
        // No count check is made, so params needs at least four entries in the order email,
        // password, pid, data; extras are ignored.
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("email", params[0]);
        arguments.put("password", params[1]);
        arguments.put("pid", params[2]);
        arguments.put("data", params[3]);
        final String urlfinal = Configuration.SERVER_URL + "/device/set_anti_theft_details";
        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
