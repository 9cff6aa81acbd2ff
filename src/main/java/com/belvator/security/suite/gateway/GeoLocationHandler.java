/*
 * Posts a device's GPS position to the send_device_gps_coords route as a form POST without the
 * token header. The instance is created on the first getInstance call and reused after that.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class GeoLocationHandler extends GatewayHandler {
	private static GeoLocationHandler instance = null;

	private GeoLocationHandler() {
		super();

	}

	public static GeoLocationHandler getInstance() {
		if (instance == null)
			instance = new GeoLocationHandler();
		return instance;
	}

	/**
	 * Expects email, password, pid, latitude and longitude at indexes 0 to 4. There is no length
	 * check, so fewer than five args throws ArrayIndexOutOfBoundsException, and extra args are
	 * ignored.
	 */
	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => email 1 => password 2 => pid 3 => latitude 4 => longitude
	 */
		Hashtable<String, String> params = new Hashtable<>();
		params.put("email", args[0]);
		params.put("password", args[1]);
		params.put("pid", args[2]);
		params.put("latitude", args[3]);
		params.put("longitude", args[4]);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/device/send_device_gps_coords", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		// The Context form does no work and returns null.
		return null;
	}

}
