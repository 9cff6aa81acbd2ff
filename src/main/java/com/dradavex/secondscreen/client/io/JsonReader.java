/*
 * Reads the same sequence of values as BinaryReader, but from a Jackson token stream, moving one
 * token per value and wrapping parser errors in RuntimeException. An object must be a JSON array
 * whose first element is its class code, the shape JsonWriter.writeObject produces.
 */
package com.dradavex.secondscreen.client.io;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class JsonReader implements Reader {

	private final JsonParser parser;

	public JsonReader(JsonParser parser) {
		this.parser = parser;
	}

	@Override
	public boolean readBoolean() {
		try {
			parser.nextToken();
			return parser.getBooleanValue();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public short readShort() {
		try {
			parser.nextToken();
			return parser.getShortValue();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int readInt() {
		try {
			JsonToken token = parser.nextToken();
			// A JSON null reads as 0 here; the other read methods do not handle null specially.
			if (token == JsonToken.VALUE_NULL) {
				return 0;
			}

			return parser.getIntValue();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public long readUnsignedInt() {
		try {
			parser.nextToken();
			return parser.getLongValue();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public float readFloat() {
		try {
			parser.nextToken();
			return parser.getFloatValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public double readDouble() {
		try {
			parser.nextToken();
			return parser.getDoubleValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String readUTF() {
		try {
			parser.nextToken();
			// The default argument makes null or non-scalar tokens come back as "", and number
			// tokens come back as their text.
			return parser.getValueAsString("");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Externalisable readObject() {
		try {
			// Consumes START_ARRAY; readShort then moves to the class code.
			parser.nextToken();
			Externalisable instance = TypeRegistry.getInstance(readShort());
			instance.readExternal(this);
			// Consumes END_ARRAY so the next read starts after this object.
			parser.nextToken();
			return instance;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte[] getBytes(int length) {
		try {
			// The length argument is ignored: Jackson's getBinaryValue decodes base64 from the
			// token, and the token decides how many bytes come back.
			parser.nextToken();
			return parser.getBinaryValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void close() throws IOException {
		parser.close();
	}
}
