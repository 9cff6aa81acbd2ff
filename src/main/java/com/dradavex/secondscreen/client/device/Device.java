/*
 * Describes a peer device by type, id, name and an optional Address. Only the type, id and name
 * are serialised, as an int followed by two UTF strings; the address is set separately.
 */
package com.dradavex.secondscreen.client.device;

import com.dradavex.secondscreen.client.io.DeviceType;
import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.Reader;
import com.dradavex.secondscreen.client.io.Writer;

public class Device implements Externalisable {

	private Address mAddress;

	private String mName;
	private String mId;

	/**
	 * Left null by the no-argument constructor until readExternal runs; writeExternal and
	 * getClassId throw NullPointerException while it is null.
	 */
	private DeviceType mType;

	public Device() {
	}

	public Device(String deviceName, String deviceId, DeviceType deviceType) {
		this.mName = deviceName;
		this.mId = deviceId;
		this.mType = deviceType;
	}

	public Address getAddress() {
		return mAddress;
	}

	public void setAddress(Address address) {
		this.mAddress = address;
	}

	public String getDeviceId() {
		return mId;
	}

	public String getDeviceName() {
		return mName;
	}

	public void setDeviceName(String deviceName) {
		this.mName = deviceName;
	}

	public DeviceType getDeviceType() {
		return mType;
	}

	@Override
	public void readExternal(Reader input) {
		// fromInt maps an unknown code to ANY instead of failing, so a bad type code still reads
		// and the id and name that follow stay aligned.
		mType = DeviceType.fromInt(input.readInt());
		mId = input.readUTF();
		mName = input.readUTF();
	}

	@Override
	public void writeExternal(Writer output) {
		output.writeInt(mType.asInt());
		output.writeUTF(mId);
		output.writeUTF(mName);
	}

	@Override
	public short getClassId() {
		// The class code depends on the device type; ANY and FLASH both fall to the default 18.
		switch (mType) {
		case UNITY:
			return 8;
		case IPHONE:
			return 7;
		case ANDROID:
			return 10;
		case NATIVE:
			return 15;
		case PALM:
			return 16;
		case SERVER:
			return 17;
		default:
			return 18;
		}
	}

	@Override
	public String toString() {
		return "Device [deviceType=" + mType + ", deviceId=" + mId + ", deviceName=" + mName + ", address=" + mAddress
				+ "]";
	}
}
