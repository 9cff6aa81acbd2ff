/*
 * Sends SIM protection settings to the sim_protection route as a form POST without the token
 * header: the alert emails, a custom message and the language. A single instance is created on the
 * first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class SimProtectionHandler extends GatewayHandler {
	private static SimProtectionHandler instance = null;

	private SimProtectionHandler() {
		super();
	}

	public static SimProtectionHandler getInstance() {
		if (instance == null)
			instance = new SimProtectionHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => email 1 => pid 2 => additionalEmails (separated_by_ ";") 3 => customMsg 4=> lang
	 */
		if (args.length != 5) return null;

		// Reached only with exactly five args. additional_emails is passed on as one string, with
		// the caller joining the addresses using ";". A null arg makes Hashtable.put throw
		// NullPointerException.
		Hashtable<String, String> params = new Hashtable<>();
		params.put("email", args[0]);
		params.put("pid", args[1]);
		params.put("additional_emails", args[2]);
		params.put("custom_msg", args[3]);
		params.put("language", args[4]);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/device/sim_protection", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
