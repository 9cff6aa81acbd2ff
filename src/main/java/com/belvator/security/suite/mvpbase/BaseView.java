package com.belvator.security.suite.mvpbase;

/**
 * Marker for a screen driven by a presenter.
 */
public interface BaseView {
}
