package model;

import android.graphics.drawable.Drawable;

/**
 * One app in the app-locking list: its package, label and icon, whether it is locked, and the PIN
 * that unlocks it. Rows of PackagePinStore are read back as items with no icon, label or PIN.
 */
public class AppLockItem {
    private long id;
    private long uid;
    private Drawable icon;
    private String label;
    private String packageName;
    private boolean locked;
    private String pincode;

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
