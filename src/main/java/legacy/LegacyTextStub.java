/*
 * Deprecated LegacyBase subclass; constructing it with any prefixStyle always throws
 * RuntimeException.
 */
package legacy;

@Deprecated()
public class LegacyTextStub extends LegacyBase {

    public LegacyTextStub(String prefixStyle) { 
        throw new RuntimeException("Stub!");
    }
}
