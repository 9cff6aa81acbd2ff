/*
 * Packets that serialize to a PacketBuffer and report their payload type.
 */
package com.veldano.streaming.core;

import buffer.PacketBuffer;

public interface SerializablePacket {
    PacketBuffer toBuffer();

    int getPayloadType();
}
