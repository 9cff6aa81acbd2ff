package com.dradavex.secondscreen.client.util;

@SuppressWarnings("unused")
public final class Base64 {

    private Base64() {

    }

    /**
     * Decodes buffer[bufferOffset, bufferOffset + bufferLength) into the same array, starting at
     * index 0, and returns the decoded length. Working in place is possible because every 4 bytes
     * read yield at most 3 written, so writes never pass the read position. Malformed padding, a
     * stray '=' or a lone trailing character throws IllegalArgumentException.
     */
    public static int decodeInPlace(byte[] buffer, int bufferOffset, int bufferLength) {
        Base64.Decoder decoder = new Base64.Decoder(buffer);
        if (!decoder.process(buffer, bufferOffset, bufferLength, true)) {
            throw new IllegalArgumentException("bad base-64");
        }
        return decoder.op;
    }

    static class Decoder {

        /**
         * Both markers are negative, so any of them makes the packed tuple in process negative,
         * and the fast path uses that to stop.
         */
        private static final int EQUALS = -2;
        private static final int SKIP = -1;

        /**
         * Indexed by the input byte masked to 0-255. Each entry holds a 6-bit value, SKIP or
         * EQUALS.
         */
        private static final int[] DECODE = { //
                SKIP, // 0
                SKIP, // 1
                SKIP, // 2
                SKIP, // 3
                SKIP, // 4
                SKIP, // 5
                SKIP, // 6
                SKIP, // 7
                SKIP, // 8
                SKIP, // 9
                SKIP, // 10
                SKIP, // 11
                SKIP, // 12
                SKIP, // 13
                SKIP, // 14
                SKIP, // 15
                SKIP, // 16
                SKIP, // 17
                SKIP, // 18
                SKIP, // 19
                SKIP, // 20
                SKIP, // 21
                SKIP, // 22
                SKIP, // 23
                SKIP, // 24
                SKIP, // 25
                SKIP, // 26
                SKIP, // 27
                SKIP, // 28
                SKIP, // 29
                SKIP, // 30
                SKIP, // 31
                SKIP, // 32
                SKIP, // 33
                SKIP, // 34
                SKIP, // 35
                SKIP, // 36
                SKIP, // 37
                SKIP, // 38
                SKIP, // 39
                SKIP, // 40
                SKIP, // 41
                SKIP, // 42
                62, // 43
                SKIP, // 44
                SKIP, // 45
                SKIP, // 46
                63, // 47
                52, // 48
                53, // 49
                54, // 50
                55, // 51
                56, // 52
                57, // 53
                58, // 54
                59, // 55
                60, // 56
                61, // 57
                SKIP, // 58
                SKIP, // 59
                SKIP, // 60
                EQUALS, // 61
                SKIP, // 62
                SKIP, // 63
                SKIP, // 64
                0, // 65
                1, // 66
                2, // 67
                3, // 68
                4, // 69
                5, // 70
                6, // 71
                7, // 72
                8, // 73
                9, // 74
                10, // 75
                11, // 76
                12, // 77
                13, // 78
                14, // 79
                15, // 80
                16, // 81
                17, // 82
                18, // 83
                19, // 84
                20, // 85
                21, // 86
                22, // 87
                23, // 88
                24, // 89
                25, // 90
                SKIP, // 91
                SKIP, // 92
                SKIP, // 93
                SKIP, // 94
                SKIP, // 95
                SKIP, // 96
                26, // 97
                27, // 98
                28, // 99
                29, // 100
                30, // 101
                31, // 102
                32, // 103
                33, // 104
                34, // 105
                35, // 106
                36, // 107
                37, // 108
                38, // 109
                39, // 110
                40, // 111
                41, // 112
                42, // 113
                43, // 114
                44, // 115
                45, // 116
                46, // 117
                47, // 118
                48, // 119
                49, // 120
                50, // 121
                51, // 122
                SKIP, // 123
                SKIP, // 124
                SKIP, // 125
                SKIP, // 126
                SKIP, // 127
                SKIP, // 128
                SKIP, // 129
                SKIP, // 130
                SKIP, // 131
                SKIP, // 132
                SKIP, // 133
                SKIP, // 134
                SKIP, // 135
                SKIP, // 136
                SKIP, // 137
                SKIP, // 138
                SKIP, // 139
                SKIP, // 140
                SKIP, // 141
                SKIP, // 142
                SKIP, // 143
                SKIP, // 144
                SKIP, // 145
                SKIP, // 146
                SKIP, // 147
                SKIP, // 148
                SKIP, // 149
                SKIP, // 150
                SKIP, // 151
                SKIP, // 152
                SKIP, // 153
                SKIP, // 154
                SKIP, // 155
                SKIP, // 156
                SKIP, // 157
                SKIP, // 158
                SKIP, // 159
                SKIP, // 160
                SKIP, // 161
                SKIP, // 162
                SKIP, // 163
                SKIP, // 164
                SKIP, // 165
                SKIP, // 166
                SKIP, // 167
                SKIP, // 168
                SKIP, // 169
                SKIP, // 170
                SKIP, // 171
                SKIP, // 172
                SKIP, // 173
                SKIP, // 174
                SKIP, // 175
                SKIP, // 176
                SKIP, // 177
                SKIP, // 178
                SKIP, // 179
                SKIP, // 180
                SKIP, // 181
                SKIP, // 182
                SKIP, // 183
                SKIP, // 184
                SKIP, // 185
                SKIP, // 186
                SKIP, // 187
                SKIP, // 188
                SKIP, // 189
                SKIP, // 190
                SKIP, // 191
                SKIP, // 192
                SKIP, // 193
                SKIP, // 194
                SKIP, // 195
                SKIP, // 196
                SKIP, // 197
                SKIP, // 198
                SKIP, // 199
                SKIP, // 200
                SKIP, // 201
                SKIP, // 202
                SKIP, // 203
                SKIP, // 204
                SKIP, // 205
                SKIP, // 206
                SKIP, // 207
                SKIP, // 208
                SKIP, // 209
                SKIP, // 210
                SKIP, // 211
                SKIP, // 212
                SKIP, // 213
                SKIP, // 214
                SKIP, // 215
                SKIP, // 216
                SKIP, // 217
                SKIP, // 218
                SKIP, // 219
                SKIP, // 220
                SKIP, // 221
                SKIP, // 222
                SKIP, // 223
                SKIP, // 224
                SKIP, // 225
                SKIP, // 226
                SKIP, // 227
                SKIP, // 228
                SKIP, // 229
                SKIP, // 230
                SKIP, // 231
                SKIP, // 232
                SKIP, // 233
                SKIP, // 234
                SKIP, // 235
                SKIP, // 236
                SKIP, // 237
                SKIP, // 238
                SKIP, // 239
                SKIP, // 240
                SKIP, // 241
                SKIP, // 242
                SKIP, // 243
                SKIP, // 244
                SKIP, // 245
                SKIP, // 246
                SKIP, // 247
                SKIP, // 248
                SKIP, // 249
                SKIP, // 250
                SKIP, // 251
                SKIP, // 252
                SKIP, // 253
                SKIP, // 254
                SKIP, // 255
        };

        /** Output array. The caller must ensure that this has enough space for
         * the incoming data. The needed size is 3/4 the size of the input. */
        public final byte[] output;

        /** Number of bytes of output produced. After invoking the process
         * method, the caller should consume the decoded data in
         * {@code output[0...op]}. */
        public int op;

        /** States 0-3 are reading through the next input tuple.
         * State 4 is having read one '=' and expecting exactly
         * one more.
         * State 5 is expecting no more data or padding characters
         * in the input.
         * State 6 is the error state; an error has been detected
         * in the input and no future input can "fix" it. */
        private int state;   // state number (0 to 6)

        /**
         * Bits gathered for the current partial tuple, 6 per character read.
         */
        private int value;

        private final int[] alphabet;

        public Decoder(byte[] output) {
            this.output = output;

            alphabet = Base64.Decoder.DECODE;
            state = 0;
            value = 0;
        }

        /** Process another array of input data. Feed the first byte
         * of input data in input[offset].
         *
         * @param input the input array to decode
         * @param offset the offset in {@code input} of the first byte of data to
         * decode
         * @param len the number of bytes of data to decode
         * @param finish {@code true} if this is the final call to {@code process}
         * for this object. Will finalize the decoder state and
         * include any final bytes in the output.
         *
         * @return {@code true} if the input so far is good; {@code false} if some error has been
         * detected. */
        @SuppressWarnings("fallthrough")
        private boolean process(byte[] input, int offset, int len, boolean finish) {
            // Once an error is seen, the decoder stays failed for every later call.
            if (this.state == 6) return false;
            int p = offset;
            // From here on len is an end index, not a count.
            len += offset;

            // Work on local copies of the member variables inside the loop.
            int state = this.state;
            int value = this.value;
            // Output always starts at index 0, whatever op held before.
            int op = 0;
            final byte[] output = this.output;
            final int[] alphabet = this.alphabet;

            // The main loop, turning 4 input bytes into 3 output bytes.
            // In state 0 whole tuples of plain characters are decoded quickly;
            // everything else goes through the state machine one byte at a time.
            while (p < len) {

                if (state == 0) {
                    // Decode complete tuples quickly.
                    while (p + 4 <= len) {
                        // Packs four 6-bit values into 24 bits. The values 1, 2, 3 and 4 give
                        // 0x0420C4, which becomes the bytes 0x04, 0x20 and 0xC4. Shifting a
                        // negative marker keeps the sign bit, so i is negative whenever one is
                        // present.
                        int i = (alphabet[input[p] & 0xff] << 18) |
                                (alphabet[input[p + 1] & 0xff] << 12) |
                                (alphabet[input[p + 2] & 0xff] << 6) |
                                alphabet[input[p + 3] & 0xff];

                        if (i < 0) {
                            break;  // There's a skipped character, padding or an error
                        }
                        output[op + 2] = (byte) i;
                        output[op + 1] = (byte) (i >> 8);
                        output[op    ] = (byte) (i >> 16);
                        op += 3;
                        p += 4;
                    }
                    if (p >= len) break;
                }

                // One or more special characters in input
                int j = alphabet[input[p++] & 0xff];
                switch (state) {
                    case 0:
                        if (j >= 0) {
                            value = j;
                            ++state;
                        } else if (j != SKIP) {
                            this.state = 6;  // error
                            return false;
                        }
                        break;

                    case 1:
                        if (j >= 0) {
                            value = (value << 6) | j;
                            ++state;
                        } else if (j != SKIP) {
                            this.state = 6;  // error
                            return false;
                        }
                        break;

                    case 2:
                        if (j >= 0) {
                            value = (value << 6) | j;
                            ++state;
                        } else if (j == EQUALS) {
                            // Two characters hold 12 bits. The top 8 form one byte and the low 4
                            // are dropped. State 4 then requires a second '='.
                            output[op++] = (byte) (value >> 4);
                            state = 4;
                        } else if (j != SKIP) {
                            this.state = 6;  // error
                            return false;
                        }
                        break;

                    case 3:
                        if (j >= 0) {
                            value = (value << 6) | j;
                            // The fourth character completes 24 bits, which are written as three
                            // bytes, most significant first.
                            output[op + 2] = (byte) value;
                            output[op + 1] = (byte) (value >> 8);
                            output[op] = (byte) (value >> 16);
                            op += 3;
                            state = 0;
                        } else if (j == EQUALS) {
                            // Three characters hold 18 bits. Bits 17-10 and 9-2 form two bytes,
                            // and the low 2 bits are dropped.
                            output[op + 1] = (byte) (value >> 2);
                            output[op    ] = (byte) (value >> 10);
                            op += 2;
                            state = 5;
                        } else if (j != SKIP) {
                            this.state = 6;  // error
                            return false;
                        }
                        break;

                    case 4:
                        if (j == EQUALS) {
                            ++state;
                        } else if (j != SKIP) {
                            this.state = 6;  // error
                            return false;
                        }
                        break;

                    case 5:
                        // After complete padding, only skipped bytes may follow.
                        if (j != SKIP) {
                            this.state = 6;  // error
                            return false;
                        }
                        break;
                }
            }

            // state, value and op are saved so that a later call can continue the stream.
            if (!finish) {
                // We're out of input, but a future call could provide
                // more.
                this.state = state;
                this.value = value;
                this.op = op;
                return true;
            }

            // Done reading input.  Now figure out where we are left in
            // the state machine and finish up.

            switch (state) {
                // A single character carries only 6 bits, which is less than one byte.
                case 1:
                    // Dangling bits in a truncated input stream or illegal input.
                    this.state = 6; // error
                    return false;
                case 2:
                    // Dangling value in a truncated input stream. Assume 0 bits.
                    output[op++] = (byte) (value >> 4);
                    break;
                case 3:
                    // Dangling value in a truncated input stream. Assume 0 bits.
                    output[op++] = (byte) (value >> 10);
                    output[op++] = (byte) (value >> 2);
                    break;
                case 4:
                    // Only one of the two expected '=' was read.
                    this.state = 6; // error
                    return false;
                case 5:
                    // Padding complete - final state.
                    break;
                case 0:
                    // At a proper stop point - final state.
                    break;
            }
            this.state = state;
            this.op = op;
            return true;
        }
    }

}
