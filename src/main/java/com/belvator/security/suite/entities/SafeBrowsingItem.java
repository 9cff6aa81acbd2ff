/*
 * Pairs a category's fixed id, title and description, all final, with the one mutable flag that
 * setEnabled changes.
 */
package com.belvator.security.suite.entities;

/**
 * A web-control category of the safe browsing server, and whether the user blocks it.
 */
public class SafeBrowsingItem {
    private final String id;
    private final String title;
    private final String description;
    private boolean enabled;

    /**
     * The blocked argument is a boxed Boolean stored in the primitive enabled field, so passing
     * null throws NullPointerException, and true here means the category is blocked.
     */
    public SafeBrowsingItem(String id, String title, String description, Boolean blocked) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.enabled = blocked;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
