/*
 * Pairs a message name with its parameter array for delivery to JavaScript; the array reference is
 * kept as given.
 */
package com.dradavex.secondscreen.client.session;

public class MessageToJs {

	private final String mMessageName;
	private final Object[] mParams;

	public MessageToJs(String name, Object[] params) {
		mMessageName = name;
		mParams = params;
	}

	public String getMessageName() {
		return mMessageName;
	}

	public Object[] getParams() {
		return mParams;
	}
}
