/*
 * Mutable bean that a scan fills through setters for each threat found; every field starts at 0,
 * false or null until set.
 */
package com.belvator.security.suite.entities;

/**
 * A threat found by a scan: the package or file, the malware name and its kind.
 */
public class VirusItem {
    private long _id;
    private String _package_name;
    /**
     * Path and package name are separate strings; either may stay null when a caller sets only the
     * other.
     */
    private String _package_path;
    private String _virus_name;
    /**
     * Status is a raw int and the threat kind a separate VirusType; their setters are independent,
     * so nothing here keeps the two in agreement.
     */
    private int _virus_status;
    private boolean _source_installed;
    private VirusType _virusType;

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public String get_package_name() {
        return _package_name;
    }

    public void set_package_name(String package_name) {
        this._package_name = package_name;
    }

    public String get_package_path() {
        return _package_path;
    }

    public void set_package_path(String package_path) {
        this._package_path = package_path;
    }

    public String get_virus_name() {
        return _virus_name;
    }

    public void set_virus_name(String virus_name) {
        this._virus_name = virus_name;
    }

    public int get_virus_status() {
        return _virus_status;
    }

    public void set_virus_status(int virus_status) {
        this._virus_status = virus_status;
    }

    public boolean is_source_installed() {
        return _source_installed;
    }

    public void set_source_installed(boolean source_installed) {
        this._source_installed = source_installed;
    }

    public void set_virusType(VirusType virusType) {
        this._virusType = virusType;
    }
}
