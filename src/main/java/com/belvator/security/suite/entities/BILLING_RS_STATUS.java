package com.belvator.security.suite.entities;

/**
 * The licence server's answer to a purchase receipt: the account became full, or it did not.
 */
public enum BILLING_RS_STATUS {
    FAILED, SUCCESS_HAS_FULL
}
