/*
 * Sends a crash report with the app version to the send_crash_report route as a form POST without
 * the token header. A single instance is created on the first getInstance call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class SendCrashReportHandler extends GatewayHandler {
	private static SendCrashReportHandler instance = null;

	private SendCrashReportHandler() {
		super();
	}

	public static SendCrashReportHandler getInstance() {
		if (instance == null)
			instance = new SendCrashReportHandler();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => email 1 => pid 2 => message 3 => os 4=> language
	 */
		Hashtable<String, String> params = new Hashtable<>();
		params.put("email", args[0]);
		params.put("pid", args[1]);
		params.put("crash_report_content", args[2]);
		params.put("os", args[3]);
		params.put("language", args[4]);
		params.put("app_version", Configuration.APP_VERSION);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/customer/send_crash_report", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}

}
