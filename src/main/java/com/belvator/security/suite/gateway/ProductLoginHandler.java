/*
 * Sends a login or account request to whatever route args[0] names, as a form POST without the
 * token header. The route picks which fields are built, and any route that matches neither case
 * posts an empty form. A single instance is created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.os.Build;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.Hashtable;

public class ProductLoginHandler extends GatewayHandler {

	private static ProductLoginHandler instance = null;

	private ProductLoginHandler() {
		super();
	}

	public static ProductLoginHandler getInstance() {
		if (instance == null)
			instance = new ProductLoginHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * login: 0 => route 1 => pid 2 => username 3 => password 4 => hash password
	 * account: 0 => route 1 => username 2 => password
	 */
		String route = args[0];
		// The two route checks are separate ifs. Each returns null on the wrong arg count, so
		// "/account/login" needs five args and "/account" needs three.
		Hashtable<String, String> params = new Hashtable<>();

		if (route.equalsIgnoreCase("/account/login")) {
			if (args.length != 5) return null;
			// Only the text "true", in any case, turns on hashing. Any other value, such as "yes",
			// sends the password as given.
			boolean hash = Boolean.parseBoolean(args[4]);

			params.put("pid", args[1]);
			params.put("username", args[2]);
			if (hash) {
				params.put("password", StaticUtils.sha1(args[3]));
			} else params.put("password", args[3]);

			// The device fields come from the running system: the OS release and the model name.
			// scanner_version and phone_number are always sent as "0" and "".
			params.put("os", Build.VERSION.RELEASE);
			params.put("device_type", "android");
			params.put("device_name", Build.MODEL);
			params.put("version", Configuration.APP_VERSION);
			params.put("scanner_version", "0");
			params.put("phone_number", "");

		}
		// On this route the password is always passed through StaticUtils.sha1, whatever the
		// caller sends.
		if (route.equalsIgnoreCase("/account")) {
			if (args.length != 3) return null;

			params.put("username", args[1]);
			params.put("password", StaticUtils.sha1(args[2]));
		}

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + route, params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}
}
