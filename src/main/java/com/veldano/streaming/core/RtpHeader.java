/*
 * Holds the fields of an RTP fixed header and serializes them in network byte order through
 * writeTo. A new header is version 2 with padding, extension, marker and CSRC count cleared.
 * writeTo writes the 12 fixed bytes, then one 32-bit word for each entry of the csrc array. The
 * count bits come from csrcCount, which callers set separately and must keep equal to the array
 * length.
 */
package com.veldano.streaming.core;

import buffer.PacketBuffer;

public class RtpHeader {
    public static final byte VERSION = 2;
    private byte version = VERSION;
    private boolean paddingFlag = false;
    private boolean extensionFlag = false;
    private byte csrcCount = 0;
    private boolean markerFlag = false;
    private byte payloadType;
    /**
     * Held as an int, but only the low 16 bits are written.
     */
    private int sequenceNumber;
    /**
     * Timestamp and SSRC are longs so that unsigned 32-bit values fit; only their low 32 bits are
     * written.
     */
    private long timestamp;
    private long ssrc;
    private long[] csrc;

    public RtpHeader() {
    }

    public byte getVersion() {
        return this.version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void writeTo(PacketBuffer buffer) {
        byte firstByte = 0;
        // For example version 2 with the extension set and a CSRC count of 1 gives 0x80 | 0x10 |
        // 0x01 = 0x91.
        firstByte = (byte)(firstByte | (byte)(this.version & 255) << 6);
        firstByte = (byte)(firstByte | (byte)((this.paddingFlag ? 1 : 0) << 5));
        firstByte = (byte)(firstByte | (byte)((this.extensionFlag ? 1 : 0) << 4));
        firstByte = (byte)(firstByte | (this.csrcCount & 15));
        byte secondByte = 0;
        secondByte = (byte)(secondByte | (byte)((this.markerFlag ? 1 : 0) << 7));
        // payloadType is ORed in as it stands, so it must stay within 0 to 127 to keep bit 7 for
        // the marker.
        secondByte = (byte)(secondByte | this.payloadType);
        buffer.writeByte(firstByte);
        buffer.writeByte(secondByte);
        // The cast keeps the low 16 bits, so 65537 is written as 1.
        buffer.writeShort((short)this.sequenceNumber);
        // Written one byte at a time, most significant first; for example 0x12345678 gives 12 34
        // 56 78.
        buffer.writeByte((byte)(255L & this.timestamp >> 24));
        buffer.writeByte((byte)(255L & this.timestamp >> 16));
        buffer.writeByte((byte)(255L & this.timestamp >> 8));
        buffer.writeByte((byte)(255L & this.timestamp));
        buffer.writeInt((int)this.ssrc);
        long[] csrc = this.getCsrc();
        // A null csrc array writes no CSRC words.
        if (csrc != null) {
            for(int i = 0; i < csrc.length; ++i) {
                buffer.writeInt((int)csrc[i]);
            }
        }

    }

    public void setPadding(boolean paddingFlag) {
        this.paddingFlag = paddingFlag;
    }

    public void setCsrc(long[] csrc) {
        this.csrc = csrc;
    }

    public void setCsrcCount(byte csrcCount) {
        this.csrcCount = csrcCount;
    }

    public void setSsrc(long ssrc) {
        this.ssrc = ssrc;
    }

    public void setExtension(boolean extensionFlag) {
        this.extensionFlag = extensionFlag;
    }

    public boolean hasPadding() {
        return this.paddingFlag;
    }

    public void setPayloadType(byte payloadType) {
        this.payloadType = payloadType;
    }

    public void setMarker(boolean markerFlag) {
        this.markerFlag = markerFlag;
    }

    public boolean hasExtension() {
        return this.extensionFlag;
    }

    public byte getCsrcCount() {
        return this.csrcCount;
    }

    public boolean hasMarker() {
        return this.markerFlag;
    }

    public byte getPayloadType() {
        return this.payloadType;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getSsrc() {
        return this.ssrc;
    }

    public long[] getCsrc() {
        return this.csrc;
    }
}
