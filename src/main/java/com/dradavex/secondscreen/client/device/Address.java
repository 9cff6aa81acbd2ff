/*
 * Holds a host name and two port numbers, and writes them to a Writer or reads them from a Reader
 * as a UTF string followed by two ints. Equality and hashing use only the host name and the
 * reliable port, so two addresses that differ only in the unreliable port count as equal.
 */
package com.dradavex.secondscreen.client.device;

import com.dradavex.secondscreen.client.io.Externalisable;
import com.dradavex.secondscreen.client.io.Reader;
import com.dradavex.secondscreen.client.io.Writer;

public class Address implements Externalisable {

	/**
	 * Code returned by getClassId, which readers hand to TypeRegistry.getInstance to choose the
	 * class to build; Packet uses 0 and Device uses 7 to 18.
	 */
	private static final short CLASS_ID = 1;

	private String mHostname;
	private int mUnreliablePort;
	private int mReliablePort;

	public Address() {
	}

	public Address(String hostname, int unreliablePort, int reliablePort) {
		this.mHostname = hostname;
		this.mUnreliablePort = unreliablePort;
		this.mReliablePort = reliablePort;
	}

	public String getHostname() {
		return mHostname;
	}

	public void setHostname(String hostname) {
		this.mHostname = hostname;
	}

	public int getUnreliablePort() {
		return mUnreliablePort;
	}

	public void setUnreliablePort(int unreliablePort) {
		this.mUnreliablePort = unreliablePort;
	}

	public int getReliablePort() {
		return mReliablePort;
	}

	public void setReliablePort(int reliablePort) {
		this.mReliablePort = reliablePort;
	}

	/**
	 * Reads fields in the exact order writeExternal writes them (host name, unreliable port,
	 * reliable port); changing one order without the other shifts every later field.
	 */
	@Override
	public void readExternal(Reader input) {
		mHostname = input.readUTF();
		mUnreliablePort = input.readInt();
		mReliablePort = input.readInt();
	}

	@Override
	public void writeExternal(Writer output) {
		output.writeUTF(mHostname);
		output.writeInt(mUnreliablePort);
		output.writeInt(mReliablePort);
	}

	@Override
	public short getClassId() {
		return CLASS_ID;
	}
	
	@Override
	public String toString() {
		return "Address [address=" + mHostname + ", unreliablePort=" + mUnreliablePort
				+ ", reliablePort=" + mReliablePort + "]";
	}

	/**
	 * Hashes only the host name and the reliable port, the same fields equals compares, so equal
	 * objects always get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mHostname == null) ? 0 : mHostname.hashCode());
		result = prime * result + mReliablePort;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test lets a subclass instance equal a plain Address with the same host
		// name and reliable port.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Address))
			return false;
		Address other = (Address) obj;
		if (mHostname == null) {
			if (other.mHostname != null)
				return false;
		} else if (!mHostname.equals(other.mHostname))
			return false;
		if (mReliablePort != other.mReliablePort)
			return false;
		return true;
	}
}
