/*
 * Wraps a message sent between devices: channel, sequence, timestamp, round-trip time, packet and
 * device types, sender id and name, and an optional nested Externalisable. writeExternal and
 * readExternal must keep the same field order, with a boolean flag before the optional message.
 * The sending address and reliability stay in memory and are never serialised. A counter shared by
 * all packets hands out sequence numbers.
 */
package com.dradavex.secondscreen.client.io;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class Packet implements Externalisable {

	/**
	 * Shared by every thread; incrementAndGet keeps the assigned numbers distinct. It starts at 0,
	 * so the first number handed out is 1.
	 */
	private static final AtomicInteger counter = new AtomicInteger(0);

	private String deviceId;
	private String deviceName;

	private Reliability reliability;
	private DeviceType deviceType;
	private PacketType packetType;
	/**
	 * Not serialised; it is set only through setSendingAddress.
	 */
	private SocketAddress sendingAddress;

	private int channel;
	private int sequence;

	/**
	 * Only readExternal changes timestamp and rtt, so a new packet writes 0.0 for both.
	 */
	private double timestamp;
	private double rtt;

	private Externalisable message;

	/**
	 * deviceId and deviceName start as null; both writers encode null so that it reads back as "".
	 */
	public Packet() {
		packetType = PacketType.DATA;
		reliability = Reliability.UNRELIABLE;
		deviceType = DeviceType.ANDROID;
		channel = 0;
		timestamp = 0;
	}

	public SocketAddress getSendingAddress() {
		return sendingAddress;
	}

	public Reliability getReliability() {
		return reliability;
	}

	public void setReliability(Reliability reliability) {
		this.reliability = reliability;
	}

	public void setSendingAddress(SocketAddress sendingAddress) {
		this.sendingAddress = sendingAddress;
	}

	public PacketType getPacketType() {
		return packetType;
	}

	public void setPacketType(PacketType packetType) {
		this.packetType = packetType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public Externalisable getMessage() {
		return message;
	}

	public void setMessage(Externalisable message) {
		this.message = message;
	}

	@Override
	public void readExternal(Reader input) {
		channel = input.readInt();
		sequence = input.readInt();
		timestamp = input.readDouble();
		rtt = input.readDouble();
		packetType = PacketType.fromInt(input.readInt());
		deviceType = DeviceType.fromInt(input.readInt());
		deviceId = input.readUTF();
		deviceName = input.readUTF();

		// Reading depends on this flag: with false, message keeps its current value. With
		// BinaryReader, readObject can return null for an unknown marker.
		boolean hasMessage = input.readBoolean();
		if (hasMessage) {
			message = input.readObject();
		}
	}

	@Override
	public void writeExternal(Writer output) {
		// Zero means unassigned, so the first write takes the next counter value and keeps it;
		// writing the same packet again reuses that number. A received packet with sequence 0 is
		// renumbered if it is written again.
		if (sequence == 0) {
			sequence = counter.incrementAndGet();
		}

		output.writeInt(channel);
		output.writeInt(sequence);
		output.writeDouble(timestamp);
		output.writeDouble(rtt);
		output.writeInt(packetType.asInt());
		output.writeInt(deviceType.asInt());
		output.writeUTF(deviceId);
		output.writeUTF(deviceName);

		if (message != null) {
			output.writeBoolean(true);
			output.writeObject(message);
		} else {
			output.writeBoolean(false);
		}
	}

	@Override
	public String toString() {
		return "Packet [deviceType=" + deviceType + ", deviceId=" + deviceId + ", deviceName="
				+ deviceName + ", packetType=" + packetType + ", channel=" + channel
				+ ", sequence=" + sequence + ", timestamp=" + timestamp + ", rtt=" + rtt
				+ ", message=" + message + "]";
	}

	@Override
	public short getClassId() {
		// Class code 0, which readers look up through TypeRegistry like any other code.
		return 0;
	}
}
