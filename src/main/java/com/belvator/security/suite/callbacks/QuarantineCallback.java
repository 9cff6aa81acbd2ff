package com.belvator.security.suite.callbacks;

/**
 * Implemented by the screen that hosts a quarantine list: a row's button reports its item and the
 * button's id.
 */
public interface QuarantineCallback<T, R> {
    void onItemSelected(T item, R resourceId);
}
