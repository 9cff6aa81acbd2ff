/*
 * Writes keyed values. Each put method returns a ValueWriter, so calls can be chained.
 */
package serializer;

import java.io.IOException;

public interface ValueWriter {
  ValueWriter putInt(String key, int value) throws IOException;

  ValueWriter putLong(String key, long value) throws IOException;

  ValueWriter putObject(String key, Object object) throws SerializationException, IOException;
}
