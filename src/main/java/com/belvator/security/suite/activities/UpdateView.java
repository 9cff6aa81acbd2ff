package com.belvator.security.suite.activities;

import com.belvator.security.suite.entities.InstalledAppItem;

import java.util.ArrayList;

/**
 * Callbacks for an installed-app list load: a start notice, then the loaded items.
 */
interface UpdateView {
    void onApplicationsListLoad();

    void onPostLoad(ArrayList<InstalledAppItem> installedAppItems);

}
