/*
 * Tells the save_recorded_stream route that a recorded stream should be kept, sending credentials
 * with the stream name as a form POST without the token header. A single instance is created on
 * the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class RecordStreamSavedHandler extends GatewayHandler {
	private static RecordStreamSavedHandler instance = null;

	private RecordStreamSavedHandler() {
		super();

	}

	public static RecordStreamSavedHandler getInstance() {
		if (instance == null)
			instance = new RecordStreamSavedHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => email 1 => password 2 => pid 3 => stream_name
	 */
		if (args.length != 4) return null;
		// Reached only with exactly four args: email, password, pid and stream_name. A null arg
		// makes Hashtable.put throw NullPointerException before any request.
		Hashtable<String, String> params = new Hashtable<>();

		params.put("email", args[0]);
		params.put("password", args[1]);
		params.put("pid", args[2]);
		params.put("stream_name", args[3]);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/files/save_recorded_stream", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
