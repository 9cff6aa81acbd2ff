package com.engine.droid.scanner.entities;

public class ScanConfig {
    private byte scanPreferences;
    private boolean singlePackage;
    private String singlePackageName;

    /**
     * Defaults are a full scan (not a single package) of apps and storage (3). The single package name stays null until setSinglePackageName is called.
     */
    public ScanConfig() {
        setSinglePackage(false);
        setScanPreferences((byte) 3);
    }

    public byte getScanPreferences() {
        return scanPreferences;
    }

    public String getSinglePackageName() {
        return singlePackageName;
    }

    public boolean isSinglePackage() {
        return singlePackage;
    }



    public void setSinglePackage(boolean singlePackage) {
        this.singlePackage = singlePackage ;
    }

    public void setScanPreferences(byte scanPreferences) {
        this.scanPreferences = scanPreferences;
    }

    public void setSinglePackageName(String singlePackageName) {
        this.singlePackageName = singlePackageName;
    }
}
