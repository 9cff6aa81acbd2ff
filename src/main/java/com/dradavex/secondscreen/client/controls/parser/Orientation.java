/*
 * Two orientations; only the exact string "landscape" parses to LANDSCAPE, and anything else
 * parses to PORTRAIT.
 */
package com.dradavex.secondscreen.client.controls.parser;

public enum Orientation {
	PORTRAIT,
	LANDSCAPE;

	static Orientation fromString(String value) {
		if ("landscape".equals(value))
			return LANDSCAPE;
		else
			return PORTRAIT;
	}
}
