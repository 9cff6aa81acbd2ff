/*
 * Hands out byte arrays, recycling a fixed ring of 40 arrays for one pooled size and allocating a
 * fresh array for any other size. The ring, its cursor and the base size are static, so every
 * caller shares them.
 */
package com.veldano.streaming;

import java.util.ArrayList;

class BufferPool {
    private static final int POOL_SIZE = 40;
    private static ArrayList pool;
    private static int nextIndex;
    /**
     * The pooled size is this value plus 2000, which is 2017 by default.
     */
    static int baseBufferSize = 17;

    BufferPool() {
    }

    // Buffers of the pooled size are reused round-robin from a fixed ring; other sizes are allocated fresh.
    static byte[] acquire(int size) {
        byte[] buffer = null;
        if (size == baseBufferSize + 2000) {
            if (pool == null) {
                pool = new ArrayList(POOL_SIZE);
                for (int i = 0; i < POOL_SIZE; ++i) {
                    pool.add(null);
                }
            }
            // The cursor is advanced before use, so the first pooled call takes slot 1 and slot 0
            // is reached on the 40th call; each slot hands back its same array every 40 pooled
            // calls.
            if (++nextIndex >= POOL_SIZE) {
                nextIndex = 0;
            }
            if ((buffer = (byte[])pool.get(nextIndex)) == null) {
                buffer = new byte[baseBufferSize + 2000];
                // Removing and then inserting at the same index keeps the list at 40 entries with
                // every other slot in place.
                pool.remove(nextIndex);
                pool.add(nextIndex, buffer);
            }
        } else {
            buffer = new byte[size];
        }
        return buffer;
    }
}
