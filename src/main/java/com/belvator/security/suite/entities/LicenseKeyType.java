package com.belvator.security.suite.entities;

/**
 * The product a licence key unlocks, by the licence type code stored under "lickeytype".
 */
public enum LicenseKeyType {
    SECURITY_SUITE, SECURITY_ANTIVIRUS, SECURITY_ANTITHEFT, SECURITY_VIRUSTHEFT_BUNDLE,
    SECURITY_VIRUSSPAM_BUNDLE, SECURITY_THEFTSPAM_BUNDLE, SECURITY_ANTI_SAFE_BUNDLE
}
