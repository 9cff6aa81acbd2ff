package com.belvator.security.suite.activities;

import model.AppLockItem;

import java.util.ArrayList;

/**
 * Callbacks for an app-lock list load: a start notice, then the loaded items.
 */
interface AppLockView {
    void onLoadStarted();

    void onAppsLoaded(final ArrayList<AppLockItem> installedAppItems);
}
