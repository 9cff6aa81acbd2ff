/*
 * Checks that BufferPool.acquire reuses arrays of the pooled size, baseBufferSize plus 2000, only
 * after forty acquisitions have gone round its ring, while a 100-byte request gets a new array
 * each time.
 */
package com.veldano.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BufferPoolTest {

    @Test
    public void pooledSizeBuffersComeBackRoundTheRingOfFortyOthersAreFresh() {
        int pooledSize = BufferPool.baseBufferSize + 2000;
        byte[] first = BufferPool.acquire(pooledSize);
        assertEquals(pooledSize, first.length);

        byte[] second = BufferPool.acquire(pooledSize);
        assertNotSame(first, second);
        // Together with the two above, this makes forty acquisitions, so the next call wraps round
        // to the first array.
        for (int i = 2; i < 40; i++) {
            BufferPool.acquire(pooledSize);
        }
        assertSame(first, BufferPool.acquire(pooledSize));

        assertNotSame(BufferPool.acquire(100), BufferPool.acquire(100));
    }
}
