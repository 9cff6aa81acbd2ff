/*
 * Reads and writes safe-browsing category data at caller-supplied URLs, using the
 * token-authenticated GET and PUT. A single instance is created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;

public class SafeBrowsingCategoriesHandler extends GatewayHandler {
	private static SafeBrowsingCategoriesHandler instance = null;

	private SafeBrowsingCategoriesHandler() {
		super();

	}

	public static SafeBrowsingCategoriesHandler getInstance() {
		if (instance == null)
			instance = new SafeBrowsingCategoriesHandler();
		return instance;
	}

	/**
	 * Only args[1] is used as the URL, so callers must pass at least two args; args[0] is ignored.
	 */
	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 1 => address
	 */
		return super.do_GET_Request_LoginTokenAuth(args[1]);
	}

	/**
	 * Sends args[1] unchanged as the JSON body of a PUT to the URL in args[0].
	 */
	ResponseObject uploadBlackList(String... args) {
		//0 => address 1 => blacklist JSON string
		return super.do_PUT_Request_LoginTokenAuth(args[0], args[1]);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
