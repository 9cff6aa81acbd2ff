/*
 * A Device fixed to the ANDROID type. It asks the AddressSource for an address at construction and
 * again on every getAddress call, so the host name follows the current Wi-Fi IP.
 */
package com.dradavex.secondscreen.client.device;

import com.dradavex.secondscreen.client.io.DeviceType;

public class LocalDevice extends Device {

	private final AddressSource addressSource;

	public LocalDevice(String deviceName, String deviceId, AddressSource addressSource) {
		super(deviceName, deviceId, DeviceType.ANDROID);

		this.addressSource = addressSource;
		if (addressSource != null) {
			setAddress(addressSource.getAddress());
		}
	}

	@Override
	public Address getAddress() {
		// With a null source this returns whatever setAddress last stored, which may be null.
		if (addressSource != null) {
			setAddress(addressSource.getAddress());
		}

		return super.getAddress();
	}
}
