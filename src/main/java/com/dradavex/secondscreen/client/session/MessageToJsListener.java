/*
 * Called after a message is queued; the session passed in holds every pending message.
 */
package com.dradavex.secondscreen.client.session;

public interface MessageToJsListener {

	void onMessageToJs(InternalSession session);
}
