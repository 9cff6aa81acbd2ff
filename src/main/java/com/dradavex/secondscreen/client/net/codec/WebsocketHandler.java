/*
 * Reads and writes WebSocket frames. decode parses masked frames through a three-stage state
 * machine that survives partial input, reassembles fragmented messages, and answers pings and
 * close frames. The first text or binary payload is taken as the peer's version handshake, which
 * is answered with the local handshake as a JSON text frame and checked by the connection. Later
 * payloads become packets passed to processPacket. encode writes each packet as one unmasked JSON
 * text frame.
 */
package com.dradavex.secondscreen.client.net.codec;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.dradavex.secondscreen.client.io.BinaryReader;
import com.dradavex.secondscreen.client.io.JsonReader;
import com.dradavex.secondscreen.client.io.JsonWriter;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.net.VersionHandshake;
import com.dradavex.secondscreen.client.util.ByteBufferOutputStream;
import com.dradavex.secondscreen.client.util.floatconversion.FloatJsonFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class WebsocketHandler implements PacketDecoder, PacketEncoder
{
	private static final String TAG = "WebsocketHandler";
	/**
	 * One static factory serves parsing and writing for every instance.
	 */
	private static final JsonFactory jsonFactory = new FloatJsonFactory();
	
	private static final byte OPCODE_CONT = 0;
	private static final byte OPCODE_TEXT = 1;
	private static final byte OPCODE_BINARY = 2;
	private static final byte OPCODE_CLOSE = 8;
	private static final byte OPCODE_PING = 9;
	private static final byte OPCODE_PONG = 10;
	
	private static final byte[] EMPTY = new byte[0];
	
	private enum State
	{
		FRAME_START,
		MASKING_KEY,
		PAYLOAD;
	}
	
	private final Connection connection;
	/**
	 * Set on the first data payload before it is parsed, so only that payload is read as the
	 * version handshake.
	 */
	private boolean gotVersion;
	
	/**
	 * Kept across decode calls so a frame split over several reads resumes where it stopped.
	 */
	private State state = State.FRAME_START;
	private boolean frameFinalFlag;
	private boolean frameMasked;
	private int frameOpcode;
	private int framePayloadLength;
	/**
	 * Zero means no fragmented message is open; otherwise it counts that message's frames, with
	 * fragmentOpcode and fragmentedOutput holding its type and bytes.
	 */
	private int fragmentedFramesCount;
	private int fragmentOpcode;
	private ByteArrayOutputStream fragmentedOutput;
	
	private final byte[] mask = new byte[4];

	public WebsocketHandler( Connection connection )
	{
		this.connection = connection;
	}
	
	private void error()
	{
		connection.disconnect();
	}
	
	private void close()
	{
		connection.disconnect();
	}
	
	private void sendFrameSync( byte[] data )
	{
		connection.sendSynchronous( ByteBuffer.wrap( data ) );
	}

	private void sendFrame( byte[] data )
	{
		connection.sendAsync( ByteBuffer.wrap( data ) );
	}
	
	private boolean isReserved( int opcode )
	{
		// Rejects opcodes 11 to 15; data opcodes 3 to 7 are refused separately in decodeInternal.
		return opcode > 0xA;
	}

	/**
	 * Unmasks the current frame in place by XORing framePayloadLength bytes from offset with the
	 * key, four at a time and then the tail. For 6 bytes the first loop covers bytes 0 to 3, and
	 * the tail uses mask[0] and mask[1] for bytes 4 and 5.
	 */
	private void applyMask( int offset, byte[] data ) {
		final byte a = mask[0];
		final byte b = mask[1];
		final byte c = mask[2];
		final byte d = mask[3];
		
		int end = offset+framePayloadLength;
		
		int i = offset;
		int boundary = end-3;
		for( ; i<boundary; i+=4 )
		{
			data[i] ^= a;
			data[i+1] ^= b;
			data[i+2] ^= c;
			data[i+3] ^= d;
		}
		
		for( ; i<end; i++ )
			data[i] ^= mask[ (i-offset)&3 ];
	}
	
	private void sendVersionHandshake() throws IOException {
		ByteBufferOutputStream stream = new ByteBufferOutputStream();
		JsonGenerator jsonGenerator = jsonFactory.createGenerator( stream );
		
		// Leaves room for a two-byte header that is filled in once the JSON length is known; its
		// single length byte covers payloads of up to 125 bytes.
		stream.position( 2 );
		VersionHandshake.LOCAL_HANDSHAKE.write( jsonGenerator );
		jsonGenerator.close();
		
		int payloadLength = stream.position()-2;
		byte[] buffer = stream.getArray();
		buffer[0] = (byte) 0x81;
		buffer[1] = (byte) payloadLength;

		ByteBuffer byteBuffer = stream.getBuffer();
		byteBuffer.flip();
		
		connection.sendSynchronous( byteBuffer );
	}

	/**
	 * The first text payload is the peer's JSON handshake. It is answered before the check, so the
	 * peer gets the local version even when rejected; later payloads become packets. Any parse
	 * error disconnects and returns false.
	 */
	private boolean handlePayload(byte[] data, int offset, int length) {
		try
		{
			JsonParser parser = jsonFactory.createParser( data, offset, length );
			if( gotVersion )
			{
				JsonReader reader = new JsonReader( parser );
				Packet packet = (Packet) reader.readObject();
				reader.close();
				connection.processPacket( packet );
			} else
			{
				gotVersion = true;
				VersionHandshake handshake = VersionHandshake.fromJson( parser );
				parser.close();

				sendVersionHandshake();

				if( !connection.checkVersionHandshake( handshake ) )
				{
					close();
					return false;
				}
			}
		} catch( Exception e )
		{
			Log.w(TAG, "Error parsing packet", e);
			error();
			return false;
		}

		return true;
	}

	/**
	 * Same flow as handlePayload, but for binary payloads read little-endian.
	 */
	private boolean handleBinaryPayload(byte[] data, int offset, int length) {
		try
		{
			ByteBuffer buffer = ByteBuffer.wrap( data, offset, length );
			buffer.order( ByteOrder.LITTLE_ENDIAN );

			if( gotVersion )
			{
				BinaryReader reader = new BinaryReader( buffer );
				Packet packet = (Packet) reader.readObject();
				connection.processPacket( packet );
			} else
			{
				gotVersion = true;
				VersionHandshake handshake = VersionHandshake.fromBuffer( buffer );

				sendVersionHandshake();

				if( !connection.checkVersionHandshake( handshake ) )
				{
					close();
					return false;
				}
			}
		} catch( Exception e )
		{
			Log.w(TAG, "Error parsing packet", e);
			error();
			return false;
		}

		return true;
	}

	private boolean handleFrame(byte[] data, int offset, int length) {
		if( OPCODE_TEXT == frameOpcode )
		{
			return handlePayload( data, offset, length );
		} else if( OPCODE_BINARY == frameOpcode )
		{
			return handleBinaryPayload( data, offset, length );
		} else if( OPCODE_PING == frameOpcode )
		{
			// A ping is answered asynchronously with a pong carrying the same payload.
			byte[] frame = buildFrame( OPCODE_PONG, data, offset, length );
			sendFrame( frame );
		} else if( OPCODE_PONG == frameOpcode )
		{
			// pongs are ignored
		} else if( OPCODE_CLOSE == frameOpcode )
		{
			// A close is answered synchronously with an empty close frame, then the connection is
			// disconnected.
			byte[] frame = buildFrame( OPCODE_CLOSE, EMPTY, 0, 0 );
			sendFrameSync( frame );
			close();
			return false;
		}

		return true;
	}

	/**
	 * Builds an unmasked final frame with the shortest length form. Up to 125 fits the second
	 * byte, up to 65535 uses marker 126 and two bytes, and anything larger uses marker 127 and
	 * eight bytes whose top four are zero. For 300 bytes the header is 0x7E 0x01 0x2C, 304 bytes
	 * in all.
	 */
	private byte[] buildFrame(byte opcode, byte[] data, int offset, int length) {
		byte[] frame;
		if( length <= 125 )
		{
			frame = new byte[ 2+length ];
			frame[0] = (byte) (0x80 | opcode);
			frame[1] = (byte) length;
			System.arraycopy(data, offset, frame, 2, length);
		} else if( length <= 65535 )
		{
			frame = new byte[ 2+2+length ];
			frame[0] = (byte) (0x80 | opcode);
			frame[1] = (byte) 0x7E;
			frame[2] = (byte) (length>>8);
			frame[3] = (byte) (length&0xFF);
			System.arraycopy(data, offset, frame, 4, length);
		} else
		{
			frame = new byte[ 2+8+length ];
			frame[0] = (byte) (0x80 | opcode);
			frame[1] = (byte) 0x7F;
			frame[2] = frame[3] = frame[4] = frame[5] = 0;
			frame[6] = (byte) (length>>24);
			frame[7] = (byte) (length>>16);
			frame[8] = (byte) (length>>8);
			frame[9] = (byte) (length&0xFF);
			System.arraycopy(data, offset, frame, 10, length);
		}
		return frame;
	}

	private boolean decodeInternal( ByteBuffer buffer )
	{
		// The mark moves forward after each finished stage. An early return leaves it in place and
		// decode resets to it, so the next call re-reads only the unfinished stage.
		buffer.mark();
		
		switch( state )
		{
			case FRAME_START:
			{
				if( buffer.remaining() < 2 )
					return false;

				int header1 = buffer.get();
				frameFinalFlag = (header1&0x80) != 0;
				int reserved = (header1&0x70) >> 4;
				frameOpcode = header1&0xF;
				
				int header2 = buffer.get();
				frameMasked = (header2&0x80) != 0;
				int payloadLength = header2&0x7F;

				// Frames must be masked and use no reserved bits; anything else disconnects.
				if( reserved != 0 || !frameMasked )
				{
					error();
					return false;
				}
				
				// Opcodes 8 and up are control frames, which may not be fragmented or exceed 125
				// bytes.
				boolean controlFrame = frameOpcode > 7;
				if( controlFrame && (!frameFinalFlag || payloadLength > 125) )
				{
					error();
					return false;
				}
				
				if( isReserved( frameOpcode ) )
				{
					error();
					return false;
				}
				
				if( !controlFrame )
				{
					if( frameOpcode != OPCODE_CONT && 
							frameOpcode != OPCODE_TEXT && 
							frameOpcode != OPCODE_BINARY )
					{
						error();
						return false;
					}
					
					// A continuation needs an open fragmented message, and a new text or binary
					// frame may not start while one is open.
					if( fragmentedFramesCount == 0 && frameOpcode == OPCODE_CONT )
					{
						error();
						return false;
					} else if( fragmentedFramesCount != 0 && frameOpcode != OPCODE_CONT && frameOpcode != OPCODE_PING )
					{
						error();
						return false;
					}
				}
				
				buffer.order( ByteOrder.BIG_ENDIAN );
				// read 2 more bytes for length if 126 and 8 more if 127
				if( payloadLength == 126 )
				{
					if( buffer.remaining() < 2 )
						return false;
					
					payloadLength = (buffer.get()&0xFF)<<8 | (buffer.get()&0xFF);
				} else if( payloadLength == 127 )
				{
					if( buffer.remaining() < 8 )
						return false;
					
					long extendedLength = buffer.getLong();
					// Lengths that do not fit an int are refused.
					if( extendedLength < 0 || extendedLength > Integer.MAX_VALUE )
					{
						error();
						return false;
					}
					
					payloadLength = (int) extendedLength;
				}
				
				framePayloadLength = payloadLength;
				
				// The header is consumed, so an incomplete key or payload rewinds only to here.
				buffer.mark();
				state = State.MASKING_KEY;
			}
			
			// No break: each stage falls through to the next once its bytes are present.
			case MASKING_KEY:
			{
				if( frameMasked )
				{
					if( buffer.remaining() < 4 )
						return false;
					
					buffer.get( mask );
					
					buffer.mark();
				}
				
				state = State.PAYLOAD;
			}
			
			case PAYLOAD:
			{
				if( buffer.remaining() < framePayloadLength )
					return false;

				// Works on the backing array directly, so the buffer must be array-backed; offset
				// is absolute within that array.
				final int offset = buffer.arrayOffset()+buffer.position();
				final int newPos = buffer.position()+framePayloadLength;
				final byte[] data = buffer.array();
				// Position, mark and state move past this frame before it is handled, so it is not
				// read again whatever the handlers return.
				buffer.position( newPos );
				buffer.mark();

				state = State.FRAME_START;
				
				// unmask
				if( frameMasked )
					applyMask( offset, data );

				// A control frame arriving between fragments is final, so it skips both branches
				// and is handled directly, leaving the fragment state untouched.
				if( frameOpcode != OPCODE_CONT && !frameFinalFlag )
				{
					// should be beginning of fragmented message, so lets save the opcode and start gathering these frames before processing.
					fragmentedFramesCount = 1;
					fragmentedOutput = new ByteArrayOutputStream();
					fragmentedOutput.write( data, offset, framePayloadLength );
					fragmentOpcode = frameOpcode;
				} else if( frameOpcode == OPCODE_CONT && fragmentedFramesCount > 0 )
				{
					// should be main part of message
					fragmentedFramesCount++;
					fragmentedOutput.write( data, offset, framePayloadLength );
				}
				
				if( frameFinalFlag )
				{
					// E.g. text "ab" not final, continuation "cd", then final continuation "e":
					// the saved text opcode is restored and "abcde" is handled as one text frame.
					if( frameOpcode == OPCODE_CONT ) // end of fragmented message, so lets use the saved opcode
					{
						frameOpcode = fragmentOpcode;
						fragmentOpcode = 0;
						fragmentedFramesCount = 0;
						byte[] newData = fragmentedOutput.toByteArray();
						boolean result = handleFrame( newData, 0, newData.length );
						fragmentedOutput = null;
						return result;
					} else
					{
						return handleFrame( data, offset, framePayloadLength );
					}
				}
			}
		}

		// A non-final frame was consumed, with nothing yet to hand on.
		return true;
	}

	@Override
	public boolean decode( ByteBuffer buffer )
	{
		boolean result = decodeInternal( buffer );
		// Rewinds to the last mark: past every whole frame handled, or to the start of an
		// unfinished stage.
		buffer.reset();
		return result;
	}

	@Override
	public ByteBuffer encode(Packet packet) {
		// Writes the JSON from byte 10, the longest header size, then places the header right
		// before the payload and starts the buffer there. E.g. 200 bytes gives offset 6 and header
		// 0x81 0x7E 0x00 0xC8. Returns null if writing fails.
		ByteBufferOutputStream stream = new ByteBufferOutputStream();
		stream.position( 10 );
		
		try
		{
			JsonWriter writer = new JsonWriter( stream, jsonFactory );
			writer.writeObject( packet );
			writer.close();
		} catch( Exception e )
		{
			Log.e(TAG, "Error writing packet", e);
			return null;
		}
		
		int payloadLength = stream.position()-10;
		byte[] buffer = stream.getArray();
		int offset;
		if( payloadLength <= 125 )
		{
			offset = 8;
			buffer[offset] = (byte) 0x81;
			buffer[offset+1] = (byte) payloadLength;
		} else if( payloadLength <= 65535 )
		{
			offset = 6;
			buffer[offset] = (byte) 0x81;
			buffer[offset+1] = (byte) 0x7E;
			buffer[offset+2] = (byte) (payloadLength>>8);
			buffer[offset+3] = (byte) (payloadLength&0xFF);
		} else
		{
			offset = 0;
			buffer[offset] = (byte) 0x81;
			buffer[offset+1] = (byte) 0x7F;
			buffer[offset+2] = buffer[offset+3] = buffer[offset+4] = buffer[offset+5] = 0;
			buffer[offset+6] = (byte) (payloadLength>>24);
			buffer[offset+7] = (byte) (payloadLength>>16);
			buffer[offset+8] = (byte) (payloadLength>>8);
			buffer[offset+9] = (byte) (payloadLength&0xFF);
		}
		
		ByteBuffer byteBuffer = stream.getBuffer();
		byteBuffer.flip();
		byteBuffer.position( offset );
		
		return byteBuffer;
	}
}
