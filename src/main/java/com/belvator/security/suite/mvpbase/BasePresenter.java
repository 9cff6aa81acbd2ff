package com.belvator.security.suite.mvpbase;

/**
 * Holds the attached view; getView() is null after detach.
 */
public class BasePresenter<V extends BaseView> implements BaseMvpPresenter<V> {
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detach() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
