/*
 * Declares conversion of an object either into a caller-supplied Writer or into a returned String.
 */
package serializer;

import java.io.IOException;
import java.io.Writer;

public interface Serializer {
  void write(Object object, Writer writer)
      throws SerializationException, IOException;

  String serialize(Object object) throws SerializationException;
}
