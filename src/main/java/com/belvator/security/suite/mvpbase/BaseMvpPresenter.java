package com.belvator.security.suite.mvpbase;

/**
 * A presenter bound to one view between attachView and detach.
 */
public interface BaseMvpPresenter<V extends BaseView> {
    void attachView(V view);

    void detach();
}
