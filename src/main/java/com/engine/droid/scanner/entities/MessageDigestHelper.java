/*
 * A plain holder with no logic: each digest has a getter and a setter, nothing computes or checks
 * the values, and every field stays null until its setter runs.
 */
package com.engine.droid.scanner.entities;

/**
 * The MD5, SHA-1 and SHA-256 of one file, as lower-case hex.
 */
public class MessageDigestHelper {
    /**
     * Nothing enforces the hex form; the field holds whatever the caller sets.
     */
    private String md5Result;
    private String sha1Result;
    private String sha256Result;

    public String get_md5Result() {
        return md5Result;
    }

    public void set_md5Result(String md5Result) {
        this.md5Result = md5Result;
    }

    public String get_sha1Result() {
        return sha1Result;
    }

    public void set_sha1Result(String sha1Result) {
        this.sha1Result = sha1Result;
    }

    public String get_sha256Result() {
        return sha256Result;
    }

    public void set_sha256Result(String sha256Result) {
        this.sha256Result = sha256Result;
    }
}
