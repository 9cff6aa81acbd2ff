/*
 * Checks a domain and URL against the safe_browsing route with a form POST that carries no token
 * header. A single instance is created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class SafeBrowsingHandler extends GatewayHandler {
	private static SafeBrowsingHandler instance = null;

	private SafeBrowsingHandler() {
		super();

	}

	public static SafeBrowsingHandler getInstance() {
		if (instance == null)
			instance = new SafeBrowsingHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => domain 1 => url
	 */
		if (args.length != 2) return null;
		// Reached only with exactly two args, domain and url. safebrowsing_version is always sent
		// as "1", next to the caller's fields.
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("domain", args[0]);
		params.put("url", args[1]);
		params.put("safebrowsing_version", "1");

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/website/safe_browsing", params);

	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}
}
