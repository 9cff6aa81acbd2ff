/*
 * Wraps Log.d with a tag fixed at creation; log and withCause return the same instance, so calls
 * can be chained.
 */
package com.belvator.security.suite.utils;

import android.util.Log;

/**
 * Debug log lines under one tag.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger withTag(String tag) {
        return new Logger(tag);
    }

    public Logger log(String message) {
        // A null message is logged as the text "null".
        Log.d(tag, String.valueOf(message));
        return this;
    }

    public Logger withCause(Throwable cause) {
        Log.d(tag, "cause", cause);
        return this;
    }
}
