/*
 * Mutable bean for one recipient, filled through setters; unset fields read as 0 or null.
 */
package com.belvator.security.suite.entities;

/**
 * A person told when the SIM card changes, by e-mail address or phone number.
 */
public class SimProtectionRecipientItem {
    private long _id;
    private String recipientName;
    /**
     * One field holds either a phone number or an e-mail address; nothing here checks the text's
     * format.
     */
    private String recipientPhoneOrMail;
    /**
     * Stored as a plain int with no range check.
     */
    private int recipientType;

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientPhoneOrMail() {
        return recipientPhoneOrMail;
    }

    public void setRecipientPhoneOrMail(String recipientPhoneOrMail) {
        this.recipientPhoneOrMail = recipientPhoneOrMail;
    }

    public int getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(int recipientType) {
        this.recipientType = recipientType;
    }
}
