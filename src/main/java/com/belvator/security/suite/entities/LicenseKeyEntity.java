/*
 * Plain bean with a getter and setter per field and no logic: values are stored exactly as set,
 * and unset fields stay 0, false or null.
 */
package com.belvator.security.suite.entities;

/**
 * A licence key of the account, as the licence server lists it.
 */
public class LicenseKeyEntity {
    private String key;
    /**
     * Limit and count are independent ints; nothing here compares them or keeps the count within
     * the limit.
     */
    private int installations_limit;
    private int installations_count;
    /**
     * Set by the caller; nothing here keeps only one key of a list marked current.
     */
    private boolean current;
    private String type;
    private boolean trial;
    /**
     * Kept as text and never parsed here; the expired flag is set separately and is not derived
     * from this date.
     */
    private String expirationDate;
    private boolean expired;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getInstallations_limit() {
        return installations_limit;
    }

    public void setInstallations_limit(int installations_limit) {
        this.installations_limit = installations_limit;
    }

    public int getInstallations_count() {
        return installations_count;
    }

    public void setInstallations_count(int installations_count) {
        this.installations_count = installations_count;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
