/*
 * Builds this device's current Address from the Wi-Fi DHCP info, reusing one Address object whose
 * host name is refreshed on each getAddress call.
 */
package com.dradavex.secondscreen.client.device;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class AddressSource {

	private static final String TAG = "AddressSource";

	private final WifiManager wifiManager;

	private final Address address;

	@SuppressWarnings("deprecation")
	public AddressSource(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		address = new Address();
	}

	@SuppressWarnings("deprecation")
	private String getLocalIpAddress() {
		final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		int ip = 0;
		if (dhcpInfo != null) {
			ip = dhcpInfo.ipAddress;
		} else {
			Log.w(TAG, "No dhcp found, using default ip");
		}

		/*
		 * The DHCP address holds the IPv4 octets in little-endian order.
		 */
		return String.format("%s.%s.%s.%s", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	/**
	 * Returns the same shared instance every time, so earlier callers see the host name change;
	 * the ports are never set here and stay 0.
	 */
	public Address getAddress() {
		address.setHostname(getLocalIpAddress());
		return address;
	}
}
