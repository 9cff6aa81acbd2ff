/*
 * Keeps up to 20 spare 256-byte heap buffers on a stack shared by all threads. allocate pops one
 * or makes a new one; recycle clears a buffer and pushes it back.
 */
package com.dradavex.secondscreen.client.io;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferPool {

	private static final int BUFFER_SIZE = 256;
	private static final int CAPACITY = 20;

	private static final ByteBuffer[] sPool = new ByteBuffer[CAPACITY];

	private static int sBufferCount;

	private ByteBufferPool() {
	}

	public static ByteBuffer allocate() {
		ByteBuffer buffer = null;
		synchronized (sPool) {
			if (sBufferCount > 0) {
				buffer = sPool[--sBufferCount];
			}
		}
		return buffer == null ? ByteBuffer.allocate(BUFFER_SIZE) : buffer;
	}

	public static void recycle(ByteBuffer buffer) {
		// Buffers of any other size, such as those grown by BinaryWriter.ensureSize, are dropped,
		// as are buffers that arrive when the pool is full.
		if (buffer.capacity() == BUFFER_SIZE) {
			((Buffer) buffer).clear();
			synchronized (sPool) {
				if (sBufferCount < CAPACITY) {
					sPool[sBufferCount++] = buffer;
				}
			}
		}
	}
}
