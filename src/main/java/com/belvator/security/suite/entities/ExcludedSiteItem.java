/*
 * Mutable bean for one excluded site, filled through setters; fields start at 0 or null.
 */
package com.belvator.security.suite.entities;

/**
 * A site excluded from the browsing checks, keyed by its URL hash.
 */
public class ExcludedSiteItem {
    private long _id;
    /**
     * The hash is held as a 64-bit long beside the plain URL; setting one does not update the
     * other.
     */
    private long _shaUrl;
    private String _url;
    private int _type;

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public long get_shaUrl() {
        return _shaUrl;
    }

    public void set_shaUrl(long shaUrl) {
        this._shaUrl = shaUrl;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String url) {
        this._url = url;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int type) {
        this._type = type;
    }
}
