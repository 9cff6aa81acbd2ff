/*
 * Defines what the codec classes need from a connection: swapping the active decoder and encoder,
 * taking decoded packets, judging a peer's version handshake, sending bytes synchronously or
 * asynchronously, and disconnecting.
 */
package com.dradavex.secondscreen.client.net.codec;

import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.nio.ByteBuffer;

public interface Connection {

    public void setDecoder(PacketDecoder decoder);

    public void setEncoder(PacketEncoder encoder);

    public void disconnect();

    public void processPacket( Packet packet );

    public boolean checkVersionHandshake( VersionHandshake handshake );

    void sendAsync(ByteBuffer buffer);

    void sendSynchronous(ByteBuffer buffer);
}
