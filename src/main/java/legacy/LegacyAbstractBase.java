/*
 * Deprecated abstract base combining ComponentBase and BaseActivity; constructing any subclass
 * always ends in a RuntimeException.
 */
package legacy;

import component.ComponentBase;

@Deprecated
public abstract class LegacyAbstractBase extends ComponentBase implements BaseActivity {
    public LegacyAbstractBase() {
        super();
        throw new RuntimeException("Stub!");
    }
}
