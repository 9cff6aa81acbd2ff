/*
 * Checks ByteBufferPool: allocate gives 256-byte buffers, and recycle returns one to the pool, so
 * the next allocate hands back that same buffer cleared to position 0 and limit 256. A buffer of
 * another capacity is not pooled.
 */
package com.dradavex.secondscreen.client.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferPoolTest {

    @Test
    public void aRecycledBufferIsHandedBackClearedAndOtherSizesAreDropped() {
        ByteBuffer buffer = ByteBufferPool.allocate();
        assertEquals(256, buffer.capacity());
        buffer.putInt(42);

        ByteBufferPool.recycle(buffer);
        ByteBuffer again = ByteBufferPool.allocate();

        assertSame(buffer, again);
        assertEquals(0, again.position());
        assertEquals(256, again.limit());

        ByteBuffer small = ByteBuffer.allocate(64);
        ByteBufferPool.recycle(small);
        assertNotSame(small, ByteBufferPool.allocate());
    }
}
