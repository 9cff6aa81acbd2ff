package com.belvator.security.suite.activities;

import com.belvator.security.suite.entities.AppLockItem;

import java.util.ArrayList;

/**
 * Callbacks for an app-lock list load: a start notice, then the loaded items.
 */
interface UpdateUI {
    void onApplicationsListLoad();

    void onPostLoad(final ArrayList<AppLockItem> installedAppItems);
}
