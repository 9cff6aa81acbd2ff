/*
 * Asks the remove_devices_from_key route to detach the given pid from a license key, using a form
 * POST without the token header. A single instance is created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class RemoveLicenseFromPIDHandler extends GatewayHandler {
	private static RemoveLicenseFromPIDHandler instance = null;

	private RemoveLicenseFromPIDHandler() {
		super();

	}

	public static RemoveLicenseFromPIDHandler getInstance() {
		if (instance == null)
			instance = new RemoveLicenseFromPIDHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => key 1 => pid
	 */
		if (args.length != 2) return null;
		// Reached only with exactly two args, key and pid; any other count returns null without a
		// request.
		Hashtable<String, String> params = new Hashtable<>();

		params.put("key", args[0]);
		params.put("pid", args[1]);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/device/remove_devices_from_key", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
