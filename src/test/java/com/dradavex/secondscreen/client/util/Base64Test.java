package com.dradavex.secondscreen.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The library's Base64 only decodes, in place; the platform encoder makes the input.
 */
public class Base64Test {

    @Test
    public void decodesInPlaceSkippingLineBreaksAndHandlingPadding() {
        byte[] original = new byte[256];
        for (int i = 0; i < original.length; i++) {
            original[i] = (byte) i;
        }
        // MIME lines end in CR LF, which the decoder skips; the input starts 3 bytes in.
        byte[] encoded = java.util.Base64.getMimeEncoder().encode(original);
        byte[] buffer = new byte[encoded.length + 3];
        System.arraycopy(encoded, 0, buffer, 3, encoded.length);

        int length = Base64.decodeInPlace(buffer, 3, encoded.length);

        assertEquals(original.length, length);
        assertArrayEquals(original, Arrays.copyOf(buffer, length));
        assertEquals("AB", decode("QUI="));
        assertEquals("A", decode("QQ=="));
        assertEquals("AB", decode("QUI"));
    }

    @Test
    public void malformedInputIsRejected() {
        // A lone trailing character, a single '=' where two are needed, data after the padding.
        for (String bad : new String[]{"QUJDR", "QQ=", "QUI=QQ==", "Q=QQ"}) {
            try {
                decode(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                assertEquals("bad base-64", expected.getMessage());
            }
        }
    }

    private static String decode(String text) {
        byte[] buffer = text.getBytes(StandardCharsets.US_ASCII);
        int length = Base64.decodeInPlace(buffer, 0, buffer.length);
        return new String(buffer, 0, length, StandardCharsets.US_ASCII);
    }
}
