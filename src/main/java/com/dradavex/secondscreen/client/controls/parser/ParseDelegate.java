/*
 * Callbacks for parse progress in bytes read and for the finished ControlScheme.
 */
package com.dradavex.secondscreen.client.controls.parser;

public interface ParseDelegate {
	public void setParseProgress(int bytes);
	public void handleControlScheme(ControlScheme result);
}
