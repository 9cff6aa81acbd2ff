/*
 * Wraps the whitelist endpoint with two package-private calls. addOrRemoveUrl_WhiteList sends the
 * given body through the inherited login-token PUT helper, and getWhiteList reads the list through
 * the matching GET helper. Both perform overloads return null. No constructor is declared, so
 * callers can create instances besides the one getInstance caches.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.Logger;

public class VwallWhiteListHandler extends GatewayHandler {
    private static VwallWhiteListHandler instance;
    private final Logger logger = Logger.withTag("(MSS)" + VwallWhiteListHandler.class.getSimpleName());

    public static VwallWhiteListHandler getInstance() {
        if (instance == null) {
            instance = new VwallWhiteListHandler();
        }
        return instance;
    }

    ResponseObject addOrRemoveUrl_WhiteList(String body){
        return do_PUT_Request_LoginTokenAuth(Configuration.SERVER_URL.concat("/vwall/whitelist"), body);
    }

    ResponseObject getWhiteList(){
       return do_GET_Request_LoginTokenAuth(Configuration.SERVER_URL.concat("/vwall/whitelist"));
    }

    @Override
    public ResponseObject perform(Context ctx, String... param) {
        return null;
    }

    @Override
    public ResponseObject perform(String... param) {
        return null;
    }
}
