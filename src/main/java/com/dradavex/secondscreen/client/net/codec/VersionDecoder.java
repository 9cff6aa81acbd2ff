/*
 * Handles the binary version handshake. Once 12 bytes have arrived it sends the local handshake
 * and reads the peer's; on acceptance it switches to the standard binary decoder and encoder,
 * otherwise it disconnects.
 */
package com.dradavex.secondscreen.client.net.codec;

import android.util.Log;

import com.dradavex.secondscreen.client.net.VersionHandshake;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class VersionDecoder implements PacketDecoder
{
	private static final String TAG = "PacketDecoder";
	private final Connection connection;

	public VersionDecoder( Connection connection )
	{
		this.connection = connection;
	}
	
	@Override
	public boolean decode( ByteBuffer buffer )
	{
		if( buffer.remaining() < 12 )
			return false;
		
		Log.v(TAG,"Got version");
		
		VersionHandshake handshake = VersionHandshake.LOCAL_HANDSHAKE;
		// The local handshake goes out before the peer's is checked, so it is sent even on
		// rejection.
		connection.sendSynchronous( handshake.toByteBuffer() );
		
		// The buffer stays little-endian after this.
		buffer.order( ByteOrder.LITTLE_ENDIAN );
		handshake = VersionHandshake.fromBuffer( buffer );
		if( connection.checkVersionHandshake( handshake ) )
		{
			connection.setDecoder( new StandardDecoder( connection ) );
			connection.setEncoder( new StandardEncoder() );
			
			return true;
		} else
		{
			connection.disconnect();
			return false;
		}
	}
}
