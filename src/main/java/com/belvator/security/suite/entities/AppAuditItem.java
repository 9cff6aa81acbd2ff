/*
 * Mutable holder that a caller fills field by field through setters; with no constructor of its
 * own, every field starts at its Java default until set: null for the references and the three
 * Boolean flags, 0 for the uid and size.
 */
package com.belvator.security.suite.entities;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the app audit: its name and icon, and whether it holds permissions of the
 * internet, privacy and cost kinds.
 */
public class AppAuditItem {
    private int _uid;
    private Drawable _icon;
    private String _appName;
    /**
     * The size is kept as passed in; nothing here rounds or converts it.
     */
    private double _appSize;
    /**
     * The permission flags are boxed Boolean, so an item whose setter never ran returns null, and
     * unboxing that into a boolean throws NullPointerException.
     */
    private Boolean _hasInternetPerm;
    private Boolean _hasPrivacyControlPerm;
    private Boolean _hasCostsPerm;
    private String _packageName;
    private String _internalCode;

    public void set_uid(int uid) {
        _uid = uid;
    }

    public Drawable get_icon() {
        return _icon;
    }

    public void set_icon(Drawable icon) {
        _icon = icon;
    }

    public String get_appName() {
        return _appName;
    }

    public void set_appName(String appName) {
        _appName = appName;
    }

    public void set_appSize(double appSize) {
        _appSize = appSize;
    }

    public Boolean get_hasInternetPerm() {
        return _hasInternetPerm;
    }

    public void set_hasInternetPerm(Boolean hasInternetPerm) {
        _hasInternetPerm = hasInternetPerm;
    }

    public Boolean get_hasPrivacyControlPerm() {
        return _hasPrivacyControlPerm;
    }

    public void set_hasPrivacyControlPerm(Boolean hasPrivacyControlPerm) {
        _hasPrivacyControlPerm = hasPrivacyControlPerm;
    }

    public Boolean get_hasCostsPerm() {
        return _hasCostsPerm;
    }

    public void set_hasCostsPerm(Boolean hasCostsPerm) {
        _hasCostsPerm = hasCostsPerm;
    }

    public void set_packageName(String packageName) {
        _packageName = packageName;
    }

    public void set_internalCode(String internalCode) {
        _internalCode = internalCode;
    }
}
