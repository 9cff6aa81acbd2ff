/*
 * Contract for building a Screen from a BaseActivity and a ScreenRequest.
 */
package app.callbacks;

import requests.ScreenRequest;

import legacy.BaseActivity;

import screens.Screen;

@Deprecated
public interface ScreenFactory {
    Screen create(BaseActivity activity, ScreenRequest request);
}
