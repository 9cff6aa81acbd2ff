package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

/**
 * This Is Engine Rest Hit
 */
public class EngineScanDataHandler extends GatewayHandler {

    private static EngineScanDataHandler instance = null;

    public static EngineScanDataHandler getInstance() {
        if (instance == null) {
            instance = new EngineScanDataHandler();
        }
        return instance;
    }

    private EngineScanDataHandler() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // The first param is the JSON body of the token-auth POST; no form fields go
        // with it, and empty params throw here.
        String jsonRequest = params[0];
        final String urlfinal = Configuration.SERVER_URL + "/vwall/antivirus/scan";
        return super.do_POST_Request_LoginTokenAuth(urlfinal, jsonRequest);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
