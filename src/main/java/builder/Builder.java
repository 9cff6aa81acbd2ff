package builder;

/**
 * put returns a Builder, so several puts can be chained.
 */
public interface Builder {
    /**
     * Puts a value under the given key.
     */
    Builder put(String key, Object item);

}
