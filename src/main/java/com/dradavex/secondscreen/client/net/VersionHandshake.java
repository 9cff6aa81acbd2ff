/*
 * Holds a peer's protocol version and the minimum version it accepts, each packed as major, minor
 * and build into one int, and carries them in two forms: a 12-byte little-endian frame of length 8
 * followed by the two ints, or a two-number JSON array. Compatibility compares major and minor
 * only, and RemoteConnection runs the check both ways against LOCAL_HANDSHAKE. Parse failures
 * yield a zero handshake, which counts as too old for the local minimum.
 */
package com.dradavex.secondscreen.client.net;

import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * The initial message sent with the version information for the two endpoints in a connection.
 * {@link #isTooOldFor(VersionHandshake)} may be used to compare two {@link VersionHandshake}s to see if
 * the versions of the server and device are acceptably close.
 */
public final class VersionHandshake {
  private static final String TAG = "Handshake";
  
  /**
   * Packs to (1 << 24) | (9 << 16) = 17367040.
   */
  private static final int VERSION = versionToInt(1,9,0);
  /**
   * A peer must be at least major 0, minor 9.
   */
  private static final int MIN_REQUIRED_VERSION = versionToInt(0,9,0);

  public static final VersionHandshake LOCAL_HANDSHAKE = new VersionHandshake(VERSION, MIN_REQUIRED_VERSION);
  /**
   * A 4-byte length prefix plus two 4-byte ints.
   */
  public static final int TOTAL_SIZE = 3*4;
  
  private final int version;
  private final int minRequiredVersion;

  private VersionHandshake(int version, int minRequiredVersion) {
    this.version = version;
    this.minRequiredVersion = minRequiredVersion;
  }

  public static VersionHandshake fromBuffer(ByteBuffer buffer) {
    // The length field counts the bytes after it; below 8 both ints cannot be present, so a zero
    // handshake is returned without reading them.
    int size = buffer.getInt();
    if ( size < 8 ) {
      Log.w(TAG, "Handshake size is less than required");
      return new VersionHandshake(0,0);
    }

    int version = buffer.getInt();
    int minRequiredVersion = buffer.getInt();

    return new VersionHandshake(version, minRequiredVersion);
  }

  public static VersionHandshake fromJson(JsonParser jsonParser) {
    try {
      // Steps past one token before the version, reads the version and minimum from the next two,
      // then consumes one more; this matches the array written by write(JsonGenerator) when the
      // parser sits just before its start.
      jsonParser.nextToken();
      jsonParser.nextToken();
      int version = jsonParser.getIntValue();
      jsonParser.nextToken();
      int minRequiredVersion = jsonParser.getIntValue();
      jsonParser.nextToken();
      
      return new VersionHandshake(version, minRequiredVersion);
    } catch (Exception e) {
      Log.w(TAG, "Error parsing version json", e);
      return new VersionHandshake(0,0);
    }
  }

  public void write(SocketChannel channel) throws IOException {
    channel.write(toByteBuffer());
  }

  public ByteBuffer toByteBuffer() {
    ByteBuffer buffer = ByteBuffer.allocate(TOTAL_SIZE); // size + 2 ints
    // Little-endian, the same order RemoteConnection uses for its read buffer.
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putInt(8);
    buffer.putInt(version);
    buffer.putInt(minRequiredVersion);
    ((Buffer) buffer).flip();
    return buffer;
  }
  
  public void write(JsonGenerator json) throws IOException {
    json.writeStartArray();
    json.writeNumber(version);
    json.writeNumber(minRequiredVersion);
    json.writeEndArray();
  }

  /**
   * determines if the remote version meets the required version (major and minor only)
   */
  private static boolean areVersionsCompatible(int remote, int required) {

    int remoteMajor = majorForPackedVersion(remote);
    int remoteMinor = minorForPackedVersion(remote);
    
    int requiredMajor = majorForPackedVersion(required);
    int requiredMinor = minorForPackedVersion(required);
    
    
    // Example: remote 1.9 against required 0.9 passes on major alone; remote 0.0 against 0.9 fails
    // on minor; build never takes part.
    return (remoteMajor > requiredMajor) || (remoteMajor == requiredMajor && remoteMinor >= requiredMinor);
  }

  /**
   * @param handshake The handshake to check against
   * @return True if this handshake's version does not meet the requirement of the given handshake. False if our versions match
   */
  public boolean isTooOldFor(VersionHandshake handshake) {
    // Compares this side's version with the other side's minimum, so a.isTooOldFor(b) and
    // b.isTooOldFor(a) test different things.
    return !areVersionsCompatible(version, handshake.minRequiredVersion);
  }

  @Override
  public String toString() {
    return "Handshake [remoteVersion=" + version + ", remoteRequired=" + minRequiredVersion + "]";
  }
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + minRequiredVersion;
    result = prime * result + version;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if ( this == obj ) return true;
    if ( obj == null ) return false;
    if ( !(obj instanceof VersionHandshake) ) return false;
    VersionHandshake other = (VersionHandshake) obj;
    if ( minRequiredVersion != other.minRequiredVersion ) return false;
    if ( version != other.version ) return false;
    return true;
  }
  
  //Utility Functions
  private static int versionToInt(int major, int minor, int build) {
    // Major in the top byte, minor in the next, build in the low 16 bits.
    return (major << 24) | (minor << 16) | (build);
  }
  
  private static int majorForPackedVersion(int packedVersion) {
    // The mask keeps the result in 0 to 255 even when the arithmetic shift carries the sign bit
    // down.
    return ((packedVersion >> 24) & 0xFF);
  }
  
  private static int minorForPackedVersion(int packedVersion) {
    return ((packedVersion >> 16) & 0xFF);
  }
}
