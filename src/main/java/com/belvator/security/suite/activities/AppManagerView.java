package com.belvator.security.suite.activities;

import model.AppManagerItem;

import java.util.ArrayList;

/**
 * Callbacks for an installed-app list load: a start notice, then the loaded items.
 */
interface AppManagerView {
    void onLoadStarted();

    void onAppsLoaded(ArrayList<AppManagerItem> installedAppItems);

}
