/*
 * Callback pair for list views: loading starts, then the loaded virus items arrive.
 */
package com.belvator.security.suite.fragments.virus_scanner;

import com.belvator.security.suite.entities.VirusItem;

import java.util.ArrayList;

interface UpdateViewFragment {

    public void onTaskLoading();
    public void onPostLoad(ArrayList<VirusItem> data);
}
