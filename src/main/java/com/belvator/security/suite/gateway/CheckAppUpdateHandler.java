/*
 * Asks the server whether an app update exists for a pid and version, posting both as form fields
 * through the inherited do_POST_Request_OldVersion and returning its ResponseObject; the Context
 * overload returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

/**
 * This check App Update Rest Hit
 */
public class CheckAppUpdateHandler extends GatewayHandler {

    private static CheckAppUpdateHandler instance = null;

    public static CheckAppUpdateHandler getInstance() {
        if (instance == null) {
            instance = new CheckAppUpdateHandler();
        }
        return instance;
    }

    private CheckAppUpdateHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // Exactly two params, pid then version, are required; any other count returns null without
        // a request, so callers must handle null.
        if (params.length != 2) {
            return null;
        }
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("pid", params[0]);
        arguments.put("version", params[1]);
        final String urlfinal = Configuration.SERVER_URL + "/device/check_app_update";

        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
