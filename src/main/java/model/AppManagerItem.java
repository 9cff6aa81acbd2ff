package model;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the app manager list: icon, label, APK size in KB and package name.
 */
public class AppManagerItem {
    private Drawable icon;
    private String label;
    private double size;
    private String packageName;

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

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
