/*
 * Asks the get_settings route for a device's settings as a form POST without the token header. A
 * single instance is created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class GetSettingsHandler extends GatewayHandler {
	private static GetSettingsHandler instance = null;

	private GetSettingsHandler() {
		super();

	}

	public static GetSettingsHandler getInstance() {
		if (instance == null)
			instance = new GetSettingsHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => pid 1=> app_type
	 */
		if (args.length != 2) return null;

		// Reached only with exactly two args, pid and app_type; any other count returns null
		// before a request is made. main_application is always sent as "1".
		Hashtable<String, String> params = new Hashtable<>();
		params.put("pid", args[0]);
		params.put("app_type", args[1]);
		params.put("main_application", "1");

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/system/get_settings", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
