/*
 * Checks with the server whether an installation already exists for a pid, posting it with an app
 * type and a main-application flag through do_POST_Request_OldVersion. Only the String overload
 * sends anything; the Context overload returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.Hashtable;

/**
 * This check Existing Install Rest Hit
 */
public class CheckExistingInstallationHandler extends GatewayHandler {

    private static CheckExistingInstallationHandler instance = null;

    public static CheckExistingInstallationHandler getInstance() {
        if (instance == null) {
            instance = new CheckExistingInstallationHandler();
        }
        return instance;
    }

    private CheckExistingInstallationHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // Only a single pid is accepted; any other count returns null and skips the request.
        if (params.length != 1) {
            return null;
        }
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("pid", params[0]);
        // The app type comes from StaticUtils.getAssetData called with a null argument and is sent
        // as its string form.
        arguments.put("app_type", String.valueOf(StaticUtils.getAssetData(null)));
        arguments.put("main_application", "1");
        final String urlfinal = Configuration.SERVER_URL + "/device/check_existing_install";
        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
