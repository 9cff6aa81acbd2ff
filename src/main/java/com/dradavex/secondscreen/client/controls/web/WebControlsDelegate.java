/*
 * Callbacks for page load outcome, bridge readiness and load progress.
 */
package com.dradavex.secondscreen.client.controls.web;

public interface WebControlsDelegate {

	void onWebControlsLoaded();

	void onWebControlsLoadFailed();

	void onWebControlsReady();

	void onWebControlsProgress( int newProgress );

}
