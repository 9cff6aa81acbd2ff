/*
 * Abstract Builder base whose constructor always throws, so no subclass can be instantiated.
 */
package builder;

@Deprecated
public abstract class BaseBuilder
    implements Builder {
    protected BaseBuilder() {
        throw new RuntimeException("Stub!");
    }
}
