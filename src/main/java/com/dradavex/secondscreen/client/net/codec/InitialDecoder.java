/*
 * Looks at the first bytes of a new connection and picks the protocol. A policy request gets the
 * fixed policy response and the connection is closed. A buffer starting with "GET " switches to
 * the WebSocket handshake decoder, and anything else switches to the binary version decoder.
 * Neither check moves the buffer position, so the next decoder reads the same bytes.
 */
package com.dradavex.secondscreen.client.net.codec;

import java.nio.ByteBuffer;

public class InitialDecoder implements PacketDecoder
{
	private static final byte[] POLICY_REQUEST = "<policy-file-request/>".getBytes();
	private static final byte[] POLICY_RESPONSE = "<?xml version=\"1.0\"?><cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"*\" /></cross-domain-policy>\0".getBytes();
	
	private final Connection connection;
	
	public InitialDecoder( Connection connection )
	{
		this.connection = connection;
	}
	
	private boolean isPolicyRequest( ByteBuffer buffer )
	{
		buffer.mark();
		// only the first 16 bytes are compared
		int remaining = Math.min( 16, buffer.remaining() );
		for( int i=0; i<remaining; i++ )
		{
			if( POLICY_REQUEST[i] != buffer.get() )
			{
				buffer.reset();
				return false;
			}
		}
		buffer.reset();
		return true;
	}
	
	private boolean isGet( ByteBuffer buffer )
	{
		int pos = buffer.position();
		if( buffer.get( pos ) != 'G' || buffer.get( pos+1 ) != 'E' || buffer.get( pos+2 ) != 'T' )
			return false;
		else
			pos+=3;
		
		if( buffer.get( pos++ ) != ' ' )
			return false;
		
		return true;
	}
		
	@Override
	public boolean decode( ByteBuffer buffer )
	{
		// Four bytes are enough for the "GET " check.
		if( buffer.remaining() < 4 )
			return false;
		
		if( isPolicyRequest( buffer ) )
		{
			connection.sendSynchronous( ByteBuffer.wrap( POLICY_RESPONSE ) );
			connection.disconnect();
			return false;
		}
		
		if( isGet( buffer ) )
			connection.setDecoder( new WebsocketHandshaker( connection ) );
		else
			connection.setDecoder( new VersionDecoder( connection ) );
		
		return true;
	}
}
