/*
 * Reads an HTTP upgrade request one CRLF-terminated line at a time, skips the request line and
 * stores each "name: value" header in a map. A blank line ends the header block. The Upgrade,
 * Connection, Sec-WebSocket-Version and Sec-WebSocket-Key headers are then checked, and a 101
 * reply with the accept hash goes out. The connection's decoder and encoder are then switched to a
 * WebsocketHandler. A failed check, malformed header or too much data without a line end gets a
 * 400 reply and a disconnect.
 */
package com.dradavex.secondscreen.client.net.codec;

import android.util.Base64;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class WebsocketHandshaker implements PacketDecoder {

	/**
	 * The RFC 6455 GUID; it is hashed after the client key to form the accept value.
	 */
	private static final byte[] MAGIC_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11".getBytes();

	private static final Pattern CONTAINS_WEBSOCKET = Pattern.compile("websocket", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONTAINS_UPGRADE = Pattern.compile("Upgrade", Pattern.CASE_INSENSITIVE);

	/**
	 * Most bytes allowed to wait without a CRLF before the request is rejected.
	 */
	private static final int MAX_LINE_LENGTH = 2048;
	private static final byte CR = 13;
	private static final byte LF = 10;
	private static final byte TAB = 9;
	private static final byte SPACE = 32;

	private final Connection connection;
	/**
	 * Names are kept exactly as sent, so lookups such as "Upgrade" are case-sensitive.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();

	/**
	 * True until the request line has been consumed and skipped.
	 */
	private boolean firstLine = true;

	public WebsocketHandshaker(Connection connection) {
		this.connection = connection;
	}

	@Override
	public boolean decode(ByteBuffer data) {
		// Requires an array-backed buffer, since lines are scanned in the backing array directly.
		byte[] bytes = data.array();
		int start = data.arrayOffset() + data.position();
		// One short of the limit so the lookahead bytes[i + 1] stays in range; a lone trailing CR
		// waits for more data.
		int end = data.limit() - 1;

		for (int i = start; i < end; i++) {
			if (bytes[i] == CR && bytes[i + 1] == LF) {
				((Buffer) data).position(i + 2);

				return parseLine(bytes, start, i);
			}
		}

		// No full line yet: for example 2049 unconsumed bytes are rejected, while fewer just wait
		// for more input.
		if (data.remaining() > MAX_LINE_LENGTH) {
			invalid();
		}

		return false;
	}

	private void invalid() {
		connection.sendSynchronous(ByteBuffer.wrap("HTTP/1.1 400 Bad Request\r\nSec-WebSocket-Version: 13\r\n\r\n".getBytes()));

		connection.disconnect();
	}

	private void error() {
		invalid();
	}

	/**
	 * Both tests are case-insensitive substring searches, so "keep-alive, Upgrade" passes the
	 * Connection check.
	 */
	private boolean isWebsocketRequest() {
		String upgrade = headers.get("Upgrade");

		if (upgrade == null || !CONTAINS_WEBSOCKET.matcher(upgrade).find()) {
			return false;
		}

		String connection = headers.get("Connection");

		if (connection == null || !CONTAINS_UPGRADE.matcher(connection).find()) {
			return false;
		}

		return true;
	}

	private boolean parseHeader() {
		if (!isWebsocketRequest()) {
			error();

			return false;
		}

		// check version
		String version = headers.get("Sec-WebSocket-Version");

		if (version == null || !version.equals("13")) {
			error();

			return false;
		}

		String key = headers.get("Sec-WebSocket-Key");

		if (key == null) {
			error();

			return false;
		}

		MessageDigest sha1;

		try {
			sha1 = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			error();

			return false;
		}

		// Accept value is Base64(SHA-1(key bytes followed by GUID bytes)); digest(MAGIC_GUID)
		// feeds the GUID and finishes the hash.
		sha1.update(key.getBytes());

		byte[] bytes = sha1.digest(MAGIC_GUID);

		String acceptHash = Base64.encodeToString(bytes, Base64.NO_WRAP);

		String response = "HTTP/1.1 101 Web Socket Protocol Handshake\r\nUpgrade: Websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + acceptHash + "\r\n\r\n";

		connection.sendSynchronous(ByteBuffer.wrap(response.getBytes()));

		// The handler is installed only after the 101 reply has been written synchronously.
		WebsocketHandler handler = new WebsocketHandler(connection);

		connection.setDecoder(handler);
		connection.setEncoder(handler);

		return true;
	}

	private boolean parseLine(byte[] bytes, int start, int end) {
		// A CRLF at the line start is the blank line that ends the headers.
		if (start == end) {
			return parseHeader();
		}

		// The request line, such as "GET / HTTP/1.1", is skipped without being checked.
		if (firstLine) {
			firstLine = false;

			return true;
		}

		int i = start;

		while (i < end) {
			if (bytes[i] == ':') {
				break;
			}

			i++;
		}

		// No colon, or an empty name before it, is a malformed header.
		if (i == end || i == start) {
			invalid();

			return false;
		}

		int endKey = i;

		i++;

		// Spaces and tabs are trimmed from both ends of the value but not from the name: "Upgrade:
		// websocket \r\n" stores "Upgrade" → "websocket".
		while (i < end && isWhitespace(bytes[i])) {
			i++;
		}

		while (end > i && isWhitespace(bytes[end - 1])) {
			end--;
		}

		String key = new String(bytes, start, endKey - start);
		String value = new String(bytes, i, end - i);

		headers.put(key, value);

		return true;
	}

	private static boolean isWhitespace(byte b) {
		return b == SPACE || b == TAB;
	}
}
