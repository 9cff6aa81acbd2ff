/*
 * Moves server-side device records from an old pid to a new one through the migrate_device route.
 * It uses a form POST without the token header and a lazily created single instance.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class MigrateDeviceHandler extends GatewayHandler {
	private static MigrateDeviceHandler instance = null;

	private MigrateDeviceHandler() {
		super();

	}

	public static MigrateDeviceHandler getInstance() {
		if (instance == null)
			instance = new MigrateDeviceHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => pid 1 => old_pid 2=> app_type
	 */
		if (args.length != 3) return null;

		// Reached only with exactly three args: pid, old_pid and app_type. main_application is
		// fixed at "1". A null arg makes Hashtable.put throw NullPointerException before any
		// request.
		Hashtable<String, String> params = new Hashtable<>();

		params.put("pid", args[0]);
		params.put("old_pid", args[1]);
		params.put("app_type", args[2]);
		params.put("main_application", "1");

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/migrate_device", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}
}
