package com.dradavex.secondscreen.client.io;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes little-endian into a pooled buffer and grows it when needed. After growth, getBuffer
 * returns a different instance.
 */
public class BinaryWriter implements Writer {

	private static final int STRING_LENGTH_THRESHOLD = 32;

	private ByteBuffer buffer;

	public BinaryWriter() {
		buffer = ByteBufferPool.allocate();
		buffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Only bytes up to the position are copied, because flip sets the limit there. The new
	 * capacity is the old capacity plus len, and the position is restored. Grown buffers are no
	 * longer 256 bytes, so the pool will not take them back.
	 */
	private void ensureSize(int len) {
		int capacity = buffer.capacity();
		int position = buffer.position();
		if (capacity - position < len) {
			int newLength = capacity + len;
			byte[] bytes = new byte[newLength];
			((Buffer) buffer).flip();
			int i = 0;
			while (buffer.hasRemaining()) {
				bytes[i++] = (byte) (buffer.get() & 0xff);
			}
			((Buffer) buffer).clear();

			buffer = ByteBuffer.allocate(newLength);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(bytes);
			((Buffer) buffer).position(position);
		}
	}

	@Override
	public void writeBoolean(boolean value) {
		ensureSize(1);
		if (value) {
			buffer.put((byte) 1);
		} else {
			buffer.put((byte) 0);
		}
	}

	@Override
	public void writeShort(short value) {
		ensureSize(2);
		buffer.putShort(value);
	}

	@Override
	public void writeInt(int value) {
		ensureSize(4);
		buffer.putInt(value);
	}

	@Override
	public void writeUnsignedInt(long value) {
		writeInt((int) value);
	}

	@Override
	public void writeFloat(float value) {
		ensureSize(4);
		buffer.putFloat(value);
	}

	@Override
	public void writeDouble(double value) {
		ensureSize(8);
		buffer.putDouble(value);
	}

	private void writeObjectMarker() {
		// Writes 3 bytes with no size check, so callers must ensure room first.
		buffer.putShort((short) 1);
		buffer.put((byte) '@');
	}

	@Override
	public void writeUTF(String value) {
		if (value == null) {
			writeShort((short) 0);
			return;
		}

		final int len = value.length();

		final int byteSize;
		if (len > STRING_LENGTH_THRESHOLD) {
			byteSize = countBytes(value);
		} else {
			// Three bytes per char is an upper bound for short strings and skips a counting pass.
			// Longer strings are counted exactly.
			byteSize = len * 3;
		}

		// Ensure room for length prefix
		ensureSize(byteSize + 2);

		// Encodes straight into the backing array two bytes past the position, then fills that gap
		// with the byte count. For "hé" at position 10, the bytes go to 12–14, prefix 3 goes at
		// 10, and the position ends at 15.
		final int startPos = buffer.position() + 2;
		final int endPos = encode(buffer.array(), startPos, value);

		buffer.putShort((short) (endPos - startPos));
		((Buffer) buffer).position(endPos);
	}

	/**
	 * Counts UTF-8 bytes in the input string.
	 * 
	 * @param string
	 *            Input String
	 * @return Bytes used to encode the string.
	 */
	private static int countBytes(String string) {
		int count = 0;
		final int stringLength = string.length();

		// The byte widths must cover encode: ASCII takes 1, up to 0x7FF takes 2, anything higher
		// takes 3 (a surrogate pair counts 6 for the 4 bytes it takes).
		for (int charIndex = 0; charIndex < stringLength; charIndex++) {
			final char c = string.charAt(charIndex);
			if (c <= 0x007F) {
				count++;
			} else if (c > 0x07FF) {
				count += 3;
			} else {
				count += 2;
			}
		}
		return count;
	}

	/**
	 * Encodes a string into the byte array using UTF-8 encoding.
	 * 
	 * @param bytes
	 *            This is the byte array being encoded into
	 * @param string
	 *            The string being encoded
	 * @param index
	 *            Where in the byte array to start writing
	 * @return The position in the byte array after the end of the string
	 */
	private static int encode(byte[] bytes, int index, String string) {
		final int stringLength = string.length();

		for (int charIndex = 0; charIndex < stringLength; charIndex++) {
			final char c = string.charAt(charIndex);

			if (c <= 0x007F) {
				bytes[index++] = (byte) c;
			} else if (Character.isHighSurrogate(c) && charIndex + 1 < stringLength
					&& Character.isLowSurrogate(string.charAt(charIndex + 1))) {
				// A surrogate pair is one code point and takes 4 bytes, as standard UTF-8 decoders expect.
				final int codePoint = Character.toCodePoint(c, string.charAt(++charIndex));
				bytes[index++] = (byte) (0xF0 | (codePoint >> 18));
				bytes[index++] = (byte) (0x80 | ((codePoint >> 12) & 0x3F));
				bytes[index++] = (byte) (0x80 | ((codePoint >> 6) & 0x3F));
				bytes[index++] = (byte) (0x80 | (codePoint & 0x3F));
			} else if (c > 0x07FF) {
				bytes[index++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
				bytes[index++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				bytes[index++] = (byte) (0x80 | (c & 0x3F));
			} else {
				bytes[index++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
				bytes[index++] = (byte) (0x80 | (c & 0x3F));
			}
		}

		return index;
	}

	@Override
	public void writeObject(Externalisable object) {
		// 5 bytes covers the 3-byte marker and the 2-byte class id.
		ensureSize(5);
		writeObjectMarker();
		buffer.putShort(object.getClassId());
		object.writeExternal(this);
	}

	public void writePacket(Packet pkt) {
		// Overwrites anything already in the buffer. The 9 bytes cover the 4-byte length slot, the
		// marker and the class id.
		ensureSize(9);
		// Leave first 4 bytes for the packet length
		((Buffer) buffer).position(4);
		writeObjectMarker();
		buffer.putShort(pkt.getClassId());
		pkt.writeExternal(this);

		int len = buffer.position();

		((Buffer) buffer).position(0);
		// The length excludes its own 4 bytes: ending at position 34 stores 30.
		buffer.putInt(len - 4);
		((Buffer) buffer).position(len);
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Flips so the buffer reads from 0 up to the written length.
	 */
	public void close() {
		((Buffer) buffer).flip();
	}
}
