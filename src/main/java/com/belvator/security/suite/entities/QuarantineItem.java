/*
 * Filled either all at once by the seven-argument constructor or piecemeal through setters after
 * the empty one. The id can only come from the full constructor, since it has no setter, so an
 * item built empty keeps id 0.
 */
package com.belvator.security.suite.entities;

/**
 * A threat moved to quarantine: where it came from and when.
 */
public class QuarantineItem {
    private long _id;
    private String _packageName;
    private String _fileName;
    private String _originalFilePath;
    /**
     * Whether the threat was an installed app; its getter is named is_isInstalledApp.
     */
    private boolean _isInstalledApp;
    private String _description;
    private long _date;

    public QuarantineItem() {
    }

    /**
     * Argument order is id, package name, file name, original path, installed flag, description,
     * date; four strings sit side by side, so swapping two of them compiles silently.
     */
    public QuarantineItem(long id, String packageName, String fileName, String originalFilePath, boolean isInstalledApp, String description, long date) {
        _id = id;
        _packageName = packageName;
        _fileName = fileName;
        _originalFilePath = originalFilePath;
        _isInstalledApp = isInstalledApp;
        _description = description;
        _date = date;
    }

    public long get_id() {
        return _id;
    }

    public String get_packageName() {
        return _packageName;
    }

    public void set_packageName(String packageName) {
        _packageName = packageName;
    }

    public String get_fileName() {
        return _fileName;
    }

    public void set_fileName(String fileName) {
        _fileName = fileName;
    }

    public String get_originalFilePath() {
        return _originalFilePath;
    }

    public void set_originalFilePath(String originalFilePath) {
        _originalFilePath = originalFilePath;
    }

    public boolean is_isInstalledApp() {
        return _isInstalledApp;
    }

    public void set_isInstalledApp(boolean isInstalledApp) {
        _isInstalledApp = isInstalledApp;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String description) {
        _description = description;
    }

    public long get_date() {
        return _date;
    }

    public void set_date(long date) {
        _date = date;
    }
}
