/*
 * Registers a device's push token with the server. Unlike most handlers here, it sends a JSON body
 * through the token-authenticated POST, so the stored log_token must be set. A single instance is
 * created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import org.json.JSONObject;

public class RegisterFirebaseDeviceToken extends GatewayHandler {
	private static RegisterFirebaseDeviceToken instance = null;

	private RegisterFirebaseDeviceToken() {
		super();
	}

	public static RegisterFirebaseDeviceToken getInstance() {
		if (instance == null)
			instance = new RegisterFirebaseDeviceToken();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => email 1 => password 2 => pid 3 => push_token 4 => version
	 */
		if (args.length != 5) return null;
		// Reached only with exactly five args. JSONObject.put with a null value removes the key,
		// so a null arg leaves that field out of the body rather than failing.
		JSONObject params = new JSONObject();
		try {
			params.put("email", args[0]);
			params.put("password", args[1]);
			params.put("pid", args[2]);
			params.put("push_token", args[3]);
			params.put("version", args[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put fails, the request is still sent with the fields added so far.
		return super.do_POST_Request_LoginTokenAuth(Configuration.SERVER_URL + "/device/set_device_token", params.toString());
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
