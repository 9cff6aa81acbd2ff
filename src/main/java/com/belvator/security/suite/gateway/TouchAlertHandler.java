package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

/**
 * Reports a triggered touch alert with the device location to the e-mail recipients.
 */
public class TouchAlertHandler extends GatewayHandler {
	private static TouchAlertHandler instance = null;

	private TouchAlertHandler() {
		super();
	}

	public static TouchAlertHandler getInstance() {
		if (instance == null)
			instance = new TouchAlertHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => pid 1 => email 2 => latitude 3 => longitude 4 => emails (JSON array) 5 => lang
	 */
		if (args.length != 6) return null;

		Hashtable<String, String> params = new Hashtable<>();
		params.put("pid", args[0]);
		params.put("email", args[1]);
		params.put("latitude", args[2]);
		params.put("longitude", args[3]);
		params.put("emails", args[4]);
		params.put("language", args[5]);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/device/touch_alert", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
