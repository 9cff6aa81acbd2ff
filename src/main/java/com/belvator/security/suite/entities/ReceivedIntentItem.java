/*
 * Mutable bean for one received broadcast, filled through setters; unset fields read as 0 or null.
 */
package com.belvator.security.suite.entities;

/**
 * A broadcast the app received, kept to spot duplicates.
 */
public class ReceivedIntentItem {
    private int id;
    private String actionName;
    /**
     * The date is held as text and never parsed in this class.
     */
    private String date;
    /**
     * Extra data is a single string; nothing here splits or parses it.
     */
    private String extra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
