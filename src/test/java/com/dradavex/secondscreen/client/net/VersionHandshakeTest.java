/*
 * Checks VersionHandshake, a version and a minimum required version, in its binary and JSON forms
 * and in the too-old comparison. The binary form is a little-endian int size followed by the two
 * ints; the JSON form is an array of the two ints. Both forms read back equal to LOCAL_HANDSHAKE,
 * and malformed input in either form reads as version 0.
 */
package com.dradavex.secondscreen.client.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

@RunWith(RobolectricTestRunner.class)
public class VersionHandshakeTest {
    private static final VersionHandshake LOCAL = VersionHandshake.LOCAL_HANDSHAKE;
    private final JsonFactory jsonFactory = new JsonFactory();

    @Test
    public void theBinaryFormIsASizePrefixAndTwoLittleEndianIntsThatReadBack() {
        ByteBuffer buffer = LOCAL.toByteBuffer();

        assertEquals(VersionHandshake.TOTAL_SIZE, buffer.remaining());
        assertEquals(ByteOrder.LITTLE_ENDIAN, buffer.order());
        // The size prefix 8 counts only the two ints after it, which with the prefix gives the 12
        // bytes of TOTAL_SIZE.
        assertEquals(8, buffer.getInt(0));
        assertEquals(0x01090000, buffer.getInt(4));
        assertEquals(0x00090000, buffer.getInt(8));
        assertEquals(LOCAL, VersionHandshake.fromBuffer(buffer));
        // A declared size under 8 reads as version 0, which is too old.
        VersionHandshake shortOne = VersionHandshake.fromBuffer(littleEndian(4, 0x01090000, 0));
        assertTrue(shortOne.isTooOldFor(LOCAL));
    }

    @Test
    public void theJsonFormIsAnArrayThatReadsBack() throws IOException {
        StringWriter text = new StringWriter();
        JsonGenerator generator = jsonFactory.createGenerator(text);
        LOCAL.write(generator);
        generator.close();

        // Both ints are written as plain decimal numbers inside the array.
        assertEquals("[" + 0x01090000 + "," + 0x00090000 + "]", text.toString());
        assertEquals(LOCAL, VersionHandshake.fromJson(jsonFactory.createParser(text.toString())));
        // Unreadable JSON also reads as version 0.
        VersionHandshake broken = VersionHandshake.fromJson(jsonFactory.createParser("[\"1.9\"]"));
        assertTrue(broken.isTooOldFor(LOCAL));
    }

    @Test
    public void tooOldComparesMajorThenMinorAgainstTheOtherSidesMinimum() {
        assertTrue(handshake(0x00080005, 0).isTooOldFor(LOCAL));   // 0.8.5 under 0.9
        assertFalse(handshake(0x00090000, 0).isTooOldFor(LOCAL));  // 0.9.0 meets 0.9
        assertFalse(handshake(0x01000000, 0).isTooOldFor(LOCAL));  // 1.0 meets 0.9 by its major
        assertTrue(LOCAL.isTooOldFor(handshake(0x02000000, 0x02000000))); // 1.9 under 2.0
    }

    private static VersionHandshake handshake(int version, int required) {
        return VersionHandshake.fromBuffer(littleEndian(8, version, required));
    }

    /**
     * Writes the size, version and required ints and flips the buffer so it reads from the start;
     * the size can differ from 8 to build short headers.
     */
    private static ByteBuffer littleEndian(int size, int version, int required) {
        ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(size).putInt(version).putInt(required).flip();
        return buffer;
    }
}
