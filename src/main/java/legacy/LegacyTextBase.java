/*
 * Deprecated LegacyBase subclass whose single constructor ignores prefixStyle and always throws.
 */
package legacy;

@Deprecated()
public class LegacyTextBase extends LegacyBase {
    public LegacyTextBase(String prefixStyle) { 
        throw new RuntimeException("Stub!");
    }
}
