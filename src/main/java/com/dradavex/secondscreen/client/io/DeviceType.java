/*
 * Lists the device kinds, each with a fixed integer code used on the wire.
 */
package com.dradavex.secondscreen.client.io;

public enum DeviceType {
	ANY(0), UNITY(1), IPHONE(2), FLASH(3), ANDROID(4), NATIVE(5), PALM(6), SERVER(7);

	private final int type;

	DeviceType(int type) {
		this.type = type;
	}

	public int asInt() {
		return type;
	}

	public static DeviceType fromInt(int type) {
		// Indexes values() by position, which works only while each code equals its ordinal;
		// out-of-range codes such as 8 or -1 become ANY.
		return (type >= 0 && type < values().length) ? values()[type] : ANY;
	}
}
