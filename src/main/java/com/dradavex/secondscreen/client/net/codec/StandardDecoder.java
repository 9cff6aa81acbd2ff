/*
 * Decodes length-prefixed binary packets: a 4-byte body length, then the body, read with
 * BinaryReader and passed to the connection. Returns false until a whole packet is buffered.
 */
package com.dradavex.secondscreen.client.net.codec;

import android.util.Log;

import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.Packet;

import java.nio.ByteBuffer;

class StandardDecoder implements PacketDecoder
{
	private static final String TAG = "StandardDecoder";
	private final Connection connection;

	public StandardDecoder( Connection connection )
	{
		this.connection = connection;
	}
	
	@Override
	public boolean decode( ByteBuffer buffer )
	{
		if( buffer.remaining() < 4 )
			return false;

		int startPos=buffer.position();
		int packetBodyLength = buffer.getInt();
		// Position goes back to the prefix, so BinaryReader is given the packet from its length
		// field on.
		buffer.position( startPos );

		if( packetBodyLength < 0 || buffer.remaining() - 4 < packetBodyLength )
			return false;

		try
		{
			BinaryReader reader = new BinaryReader( buffer );
			Packet packet = reader.readPacket();
			connection.processPacket( packet );
		}
        catch( Exception e )
        {
            Log.w(TAG, "Packet parse failed", e);
        }

		// Skips by the declared length whether parsing worked or not; e.g. length 10 read at
		// position 0 leaves position 14.
		buffer.position( startPos+4+packetBodyLength );
		
		return true;
	}
}
