/*
 * Writes values through a Jackson generator created on the given stream, turning each Writer call
 * into one JSON value and wrapping IOException in RuntimeException. writeObject writes an array of
 * the class code followed by the object's own fields, which JsonReader.readObject reads back.
 * close closes the generator, which flushes any buffered output.
 */
package com.dradavex.secondscreen.client.io;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;

public class JsonWriter implements Writer {

	private JsonGenerator generator;

	public JsonWriter(OutputStream out, JsonFactory factory) throws IOException {
		generator = factory.createGenerator(out);
	}

	@Override
	public void writeBoolean(boolean value) {
		try {
			generator.writeBoolean(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeShort(short value) {
		try {
			generator.writeNumber(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeInt(int value) {
		try {
			generator.writeNumber(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeUnsignedInt(long value) {
		try {
			// Writes the long unchanged, whereas BinaryWriter.writeUnsignedInt keeps only the low
			// 32 bits.
			generator.writeNumber(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeFloat(float value) {
		try {
			generator.writeNumber(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeDouble(double value) {
		try {
			generator.writeNumber(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeUTF(String value) {
		try {
			// A null value becomes JSON null, which JsonReader.readUTF reads back as "".
			generator.writeString(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void writeObject(Externalisable object) {
		try {
			// The array brackets mark the object's bounds; JsonReader.readObject consumes one
			// token for each bracket.
			generator.writeStartArray();
			generator.writeNumber(object.getClassId());
			object.writeExternal(this);
			generator.writeEndArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		try {
			generator.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
