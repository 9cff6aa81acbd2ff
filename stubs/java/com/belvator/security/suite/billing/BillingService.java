package com.belvator.security.suite.billing;

import android.app.Activity;

/**
 * STAND-IN for the app store's billing service, which is an outside service and is not part of
 * this build. It always answers "unpaid": no purchase is made and no receipt is returned.
 */
public class BillingService {

    /**
     * Returns the store's receipt for a paid purchase of the full version, or null when it was
     * not paid. The stand-in always returns null.
     */
    public static String purchaseFullVersion(Activity activity) {
        return null;
    }
}
