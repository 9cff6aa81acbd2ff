/*
 * Pairs an RtpHeader with a payload byte array and writes them back to back into a PacketBuffer.
 * getHeader creates an empty header on first use so callers can fill it in place. writeTo and
 * toString read the header field directly, so a header must be set or fetched through getHeader
 * first.
 */
package com.veldano.streaming.core;

import buffer.PacketBuffer;

public class RtpPacket implements RtpPacketBase {
    private RtpHeader header;
    private byte[] payload;

    public RtpPacket() {
    }

    public RtpHeader getHeader() {
        if (this.header == null) {
            this.header = new RtpHeader();
        }

        return this.header;
    }

    public void setHeader(RtpHeader header) {
        this.header = header;
    }

    public void writeTo(PacketBuffer buffer) {
        // Writes the header and then the payload at the buffer's current position, without
        // flipping it.
        this.header.writeTo(buffer);
        buffer.writeBytes(this.payload);
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("version: " + this.header.getVersion() + "\n");
        buf.append("paddingFlag: " + this.header.hasPadding() + "\n");
        buf.append("extensionFlag: " + this.header.hasExtension() + "\n");
        buf.append("ccrc: " + this.header.getCsrcCount() + "\n");
        buf.append("markerFlag: " + this.header.hasMarker() + "\n");
        buf.append("payloadType: " + this.header.getPayloadType() + "\n");
        buf.append("sequenceNumber: " + this.header.getSequenceNumber() + "\n");
        buf.append("timestamp: " + this.header.getTimestamp() + "\n");
        buf.append("ssrc: " + this.header.getSsrc() + "\n");
        buf.append("csrc: " + this.header.getCsrc() + "\n");
        return buf.toString();
    }
}
