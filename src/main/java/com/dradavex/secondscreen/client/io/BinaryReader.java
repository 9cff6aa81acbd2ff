/*
 * Decodes little-endian primitives, UTF-8 strings with a length prefix, and tagged objects from a
 * ByteBuffer, advancing its position with each read. readObject expects the UTF marker "@" and a
 * short class code, gets an instance from TypeRegistry, and lets that instance read its own fields
 * from this same reader. readPacket first skips the int length that BinaryWriter.writePacket puts
 * in front.
 */
package com.dradavex.secondscreen.client.io;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryReader implements Reader {

	private static final String TAG = "BinaryReader";

	private final ByteBuffer buffer;

	public BinaryReader(ByteBuffer buffer) {
		this.buffer = buffer;
		// Sets the byte order on the caller's buffer itself, so other code that uses that buffer
		// also sees little-endian order.
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	@Override
	public boolean readBoolean() {
		return buffer.get() != 0;
	}

	@Override
	public short readShort() {
		return buffer.getShort();
	}

	@Override
	public int readInt() {
		return buffer.getInt();
	}

	@Override
	public long readUnsignedInt() {
		// Masking keeps the 32 bits unsigned: the bytes FF FF FF FF give 4294967295, not -1.
		return buffer.getInt() & 0xffffffffL;
	}

	@Override
	public float readFloat() {
		return buffer.getFloat();
	}

	@Override
	public double readDouble() {
		return buffer.getDouble();
	}

	@Override
	public String readUTF() {
		// The prefix is an unsigned 16-bit count of bytes, not characters, so it ranges from 0 to
		// 65535.
		final int length = buffer.getShort() & 0xffff;
		if (length == 0) {
			return "";
		}
		// Throws BufferUnderflowException before allocating if the prefix claims more bytes than
		// remain.
		checkRemaining(length);

		final byte[] bytes = new byte[length];
		buffer.get(bytes);
		try {
			return new String(bytes, "UTF8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Error reading UTF from buffer", e);
		}
		return "";
	}

	@Override
	public Externalisable readObject() {
		final String marker = readUTF();
		if ("@".equals(marker)) {
			final Externalisable instance = TypeRegistry.getInstance(readShort());
			instance.readExternal(this);
			return instance;
		}
		// With an unknown marker it returns null, and the bytes already consumed are not rewound.
		Log.d(TAG, "Error reading Object, unknown encoding: " + marker);
		return null;
	}

	public Packet readPacket() {
		readInt();
		// Throws ClassCastException if the object's class code maps to anything other than Packet.
		return (Packet) readObject();
	}

	@Override
	public byte[] getBytes(int length) {
		checkRemaining(length);
		byte[] b = new byte[length];
		buffer.get(b);
		return b;
	}

	private void checkRemaining(int length) {
		// Rejects a negative length as well as an overlong one, so getBytes(-1) fails as an
		// underflow rather than as a negative array size.
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
	}
}
