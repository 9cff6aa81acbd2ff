/*
 * Image sampling modes; only "nearest" parses to NEAREST_NEIGHBOR, and anything else, including
 * null, parses to BILINEAR.
 */
package com.dradavex.secondscreen.client.controls.parser;

public enum SampleMode {
	NEAREST_NEIGHBOR,
	BILINEAR;

	static SampleMode fromString(String value) {
		if ("nearest".equals(value))
			return NEAREST_NEIGHBOR;
		else
			return BILINEAR;
	}
}
