/*
 * Encodes a packet to binary with BinaryWriter, closing the writer before returning its buffer.
 */
package com.dradavex.secondscreen.client.net.codec;

import com.dradavex.secondscreen.client.io.BinaryWriter;
import com.dradavex.secondscreen.client.io.Packet;

import java.nio.ByteBuffer;

class StandardEncoder implements PacketEncoder
{
	@Override
	public ByteBuffer encode(Packet packet)
	{
		BinaryWriter writer = new BinaryWriter();
		writer.writePacket( packet );
		
		writer.close();
		return writer.getBuffer();
	}
}
