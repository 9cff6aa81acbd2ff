/*
 * An OutputStream that writes into a ByteBuffer taken from ByteBufferPool and grows it when a
 * write would pass its capacity. Growth copies the written bytes into a new heap buffer at least
 * twice as large and returns the old buffer to the pool. A buffer or array obtained from getBuffer
 * or getArray before a growing write may therefore belong to the pool afterwards.
 */
package com.dradavex.secondscreen.client.util;

import com.dradavex.secondscreen.client.io.ByteBufferPool;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferOutputStream extends OutputStream {

    private ByteBuffer mBuffer;

    public ByteBufferOutputStream() {
        mBuffer = ByteBufferPool.allocate();
    }

    public int position() {
        return mBuffer.position();
    }

    public void position(int position) {
        ((Buffer) mBuffer).position(position);
    }

    public byte[] getArray() {
        return mBuffer.array();
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    /**
     * Doubles the capacity until it covers the need: a capacity of 64 with 150 required gives 128,
     * then 256.
     */
    private int nextSize(int required) {
        int current = mBuffer.capacity();
        while( current < required)
            current = current * 2;

        return current;
    }

    private void reserve(int add) {
        int required = mBuffer.position() + add;

        if( required > mBuffer.capacity() ) {
            // flip sets the limit to the current position, so only the bytes written so far are
            // copied and the new buffer is positioned right after them.
            ByteBuffer more = ByteBuffer.allocate(nextSize(required));
            ((Buffer) mBuffer).flip();
            more.put(mBuffer);
            ByteBufferPool.recycle(mBuffer);
            mBuffer = more;
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        reserve(1);
        mBuffer.put((byte) oneByte);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        reserve(count);
        mBuffer.put(buffer, offset, count);
    }

}
