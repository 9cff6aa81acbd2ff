/*
 * Holds one RTP packet in public header fields, either parsed from a PacketBuffer or filled in by
 * callers, and writes it back out. The parsing constructor reads the fixed 12-byte header, the
 * CSRC list and an optional extension block, then takes every remaining byte as payload. toBuffer
 * allocates a new buffer while writeTo fills a caller's buffer. Both write the first two header
 * bytes, sequence, timestamp, SSRC and payload, then flip the buffer for reading.
 */
package com.veldano.streaming.core;

import buffer.PacketBuffer;
import com.veldano.streaming.core.sidechannel.types.PayloadType;
import com.veldano.streaming.core.sidechannel.types.UnsignedInt32;
import com.veldano.streaming.core.sidechannel.types.UnsignedShort16;

public class ExtendedRtpPacket implements SerializablePacket, RtpPacketBase {
    public byte version;
    public boolean paddingFlag;
    public boolean extensionFlag;
    public byte csrcCount;
    public UnsignedInt32[] contributingSources;
    public boolean markerFlag;
    public PayloadType payloadType;
    public UnsignedShort16 sequenceNumber;
    public UnsignedInt32 timestamp;
    /**
     * Hex text of the SSRC read as unsigned, for example ffffffff for an all-ones SSRC; only the
     * parsing constructor sets it.
     */
    public String ssrcHex;
    public Short extensionProfile;
    public byte[][] extensionData;
    public byte[] payload;
    public UnsignedInt32 ssrc;

    public ExtendedRtpPacket() {
        this.version = 2;
        this.contributingSources = new UnsignedInt32[0];
    }

    public ExtendedRtpPacket(PacketBuffer buffer) {
        this.version = 2;
        this.contributingSources = new UnsignedInt32[0];
        byte tmpByte = buffer.readByte();
        // The top two bits hold the version, bit 5 padding, bit 4 extension and the low four bits
        // the CSRC count; for example 0x90 gives version 2, extension set and no CSRCs.
        this.version = (byte)((tmpByte & 192) >> 6);
        this.paddingFlag = (tmpByte & 32) >> 5 == 1;
        this.extensionFlag = (tmpByte & 16) >> 4 == 1;
        this.csrcCount = (byte)(tmpByte & 15);
        tmpByte = buffer.readByte();
        // Bit 7 of the second byte is the marker and the low seven bits are the payload type; for
        // example 0xE0 gives the marker set and type 96.
        this.markerFlag = (tmpByte & 128) >> 7 == 1;
        this.payloadType = new PayloadType(tmpByte & 127);
        this.sequenceNumber = new UnsignedShort16(buffer.readShort());
        this.timestamp = new UnsignedInt32(buffer.readInt());
        this.ssrc = new UnsignedInt32(buffer.readInt());
        // Masking with 0xFFFFFFFF keeps the value unsigned, so a high bit does not produce a
        // negative hex string.
        this.ssrcHex = Long.toHexString(this.ssrc.longValue() & 4294967295L);
        this.contributingSources = new UnsignedInt32[this.csrcCount];

        for(int i = 0; i < this.csrcCount; ++i) {
            this.contributingSources[i] = new UnsignedInt32(buffer.readInt());
        }

        if (this.extensionFlag) {
            this.extensionProfile = buffer.readShort();
            // The element count is two unsigned bytes, most significant first; for example 0x01
            // 0x02 gives 258 elements.
            int extensionCount = (buffer.readByte() & 255) << 8 | buffer.readByte() & 255;
            this.extensionData = new byte[extensionCount][0];

            // each element: one skipped id byte, one length byte, then the data
            int j = 0;
            while(extensionCount-- > 0) {
                buffer.readByte();
                int length = buffer.readByte() & 255;
                // A zero length leaves the element as the empty array created above.
                if (length > 0) {
                    this.extensionData[j] = new byte[length];
                }

                for(int k = 0; k < length; ++k) {
                    this.extensionData[j][k] = buffer.readByte();
                }

                ++j;
            }
        }

        // Everything after the header and extension, including any padding bytes, becomes the
        // payload.
        this.payload = new byte[buffer.remaining()];
        buffer.readBytes(this.payload);
    }

    /**
     * Size of a header with this packet's CSRCs plus the given payload; for example 2 CSRCs and
     * 100 payload bytes give 12 + 8 + 100 = 120.
     */
    public int computeLength(int payloadSize) {
        return 12 + this.contributingSources.length * 4 + payloadSize;
    }

    @Override
    public PacketBuffer toBuffer() {
        int totalSize = 12 + this.contributingSources.length * 4 + this.payload.length;
        PacketBuffer buffer = PacketBuffer.allocate(totalSize);
        buffer.limit(totalSize);
        // the extension bit and CSRC count are not written
        byte firstByte = 0;
        firstByte = (byte)(firstByte | this.version << 6);
        firstByte = (byte)(firstByte | (byte)((this.paddingFlag ? 1 : 0) << 5));
        byte secondByte = 0;
        secondByte = (byte)(secondByte | (byte)(this.markerFlag ? 128 : 0));
        // payloadType is ORed in without masking, so it must stay within 0 to 127 to leave the
        // marker bit alone.
        secondByte = (byte)(secondByte | this.payloadType.intValue());
        buffer.writeByte(firstByte);
        buffer.writeByte(secondByte);
        buffer.writeBytes(this.sequenceNumber.getBytes());
        buffer.writeBytes(this.timestamp.getBytes());
        buffer.writeBytes(this.ssrc.getBytes());
        buffer.writeBytes(this.payload);
        // Flipping moves the position back to 0 with the limit at the last byte written, ready for
        // reading.
        buffer.flip();
        return buffer;
    }

    /**
     * Writes at the buffer's current position, then flips it; the caller must leave room for 12
     * header bytes plus the payload.
     */
    public PacketBuffer writeTo(PacketBuffer buffer) {
        byte firstByte = 0;
        firstByte = (byte)(firstByte | this.version << 6);
        firstByte = (byte)(firstByte | (byte)((this.paddingFlag ? 1 : 0) << 5));
        byte secondByte = 0;
        secondByte = (byte)(secondByte | (byte)((this.markerFlag ? 1 : 0) << 7));
        secondByte = (byte)(secondByte | this.payloadType.intValue());
        buffer.writeByte(firstByte);
        buffer.writeByte(secondByte);
        buffer.writeBytes(this.sequenceNumber.getBytes());
        buffer.writeBytes(this.timestamp.getBytes());
        buffer.writeBytes(this.ssrc.getBytes());
        buffer.writeBytes(this.payload);
        buffer.flip();
        return buffer;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public int getPayloadType() {
        return this.payloadType.intValue();
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * Builds the same first header byte that toBuffer and writeTo write.
     */
    public byte getFirstByte() {
        byte firstByte = 0;
        firstByte = (byte)(firstByte | this.version << 6);
        firstByte = (byte)(firstByte | (byte)((this.paddingFlag ? 1 : 0) << 5));
        return firstByte;
    }

    public byte getSecondByte() {
        byte secondByte = 0;
        secondByte = (byte)(secondByte | (byte)((this.markerFlag ? 1 : 0) << 7));
        secondByte = (byte)(secondByte | this.payloadType.intValue());
        return secondByte;
    }

    /**
     * Returns the stored timestamp object itself.
     */
    public UnsignedInt32 getTimestampBuffer() {
        return this.timestamp;
    }
}
