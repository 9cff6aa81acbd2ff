package com.belvator.security.suite.interfaces;

/**
 * Tells a screen that a list row acted on its item (for example, deleted it).
 */
public interface ViewUpdateCallBack<T> {
    void onClick(T item);
}
