/*
 * Callback that accepts a value together with the serializer handling it.
 */
package serializer;

import java.io.IOException;

public interface Sink<T> {
  void accept(Object serializer, Object value) throws SerializationException, IOException;
}
