/*
 * Receives a controls URL after its loopback host has been rewritten.
 */
package com.dradavex.secondscreen.client.session;

public interface ControlsUrlListener {

	void onControlsUrl(String url);

}
