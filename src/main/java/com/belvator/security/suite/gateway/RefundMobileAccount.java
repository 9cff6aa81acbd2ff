/*
 * Sends a store purchase receipt with the pid and credentials to the refund_android_product route,
 * as a form POST without the token header. A single instance is created on the first getInstance
 * call.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;

import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;

import java.util.Hashtable;

public class RefundMobileAccount extends GatewayHandler {
	private static RefundMobileAccount instance = null;

	private RefundMobileAccount() {
		super();

	}

	public static RefundMobileAccount getInstance() {
		if (instance == null)
			instance = new RefundMobileAccount();
		return instance;
	}

	@Override
	public ResponseObject perform(String... args) {
	/*
	 * 0 => pid 1=> email 2=> password 3=> receipt
	 */
		if (args.length != 4) return null;
		// Reached only with exactly four args: pid, email, password and receipt. A null arg makes
		// Hashtable.put throw NullPointerException before any request.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("pid", args[0]);
		params.put("email", args[1]);
		params.put("password", args[2]);
		params.put("receipt", args[3]);

		return super.do_POST_Request_OldVersion(Configuration.SERVER_URL + "/license/refund_android_product", params);
	}

	@Override
	public ResponseObject perform(Context context, String... args) {
		return null;
	}
}
