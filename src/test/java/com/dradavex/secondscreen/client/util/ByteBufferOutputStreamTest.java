/*
 * Checks that ByteBufferOutputStream starts on a 256-byte buffer taken from ByteBufferPool and
 * doubles that buffer when a write would pass its capacity. The bytes written before the growth
 * must survive it. The outgrown buffer must go back to the pool, so that the next allocation
 * returns that same object with its position reset.
 */
package com.dradavex.secondscreen.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

import com.dradavex.secondscreen.client.io.ByteBufferPool;

public class ByteBufferOutputStreamTest {

    @Test
    public void writesPastTheCapacityGrowTheBufferAndKeepTheBytes() throws IOException {
        ByteBufferOutputStream out = new ByteBufferOutputStream();
        ByteBuffer pooled = out.getBuffer();
        assertEquals(256, pooled.capacity());

        out.write(7);
        byte[] block = new byte[600];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) (i * 3);
        }
        out.write(block, 0, block.length);

        // 601 bytes need two doublings of the 256-byte start.
        assertEquals(601, out.position());
        assertEquals(1024, out.getBuffer().capacity());
        byte[] array = out.getArray();
        // array[0] holds the single byte from write(int), and the 600-byte block follows it from
        // index 1.
        assertEquals(7, array[0]);
        for (int i = 0; i < block.length; i++) {
            assertEquals(block[i], array[i + 1]);
        }
        // The outgrown buffer went back to the pool, cleared.
        ByteBuffer next = ByteBufferPool.allocate();
        // Passes only if the pool holds no other buffer at this point, so the one released by
        // growth is the one handed out.
        assertSame(pooled, next);
        assertEquals(0, next.position());
    }
}
