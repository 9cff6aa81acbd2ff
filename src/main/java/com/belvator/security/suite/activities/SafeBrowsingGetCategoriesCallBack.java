/*
 * Callback contract for a safe-browsing category fetch, which receives either the downloaded item
 * list or an integer error code.
 */
package com.belvator.security.suite.activities;

import com.belvator.security.suite.entities.SafeBrowsingItem;

import java.util.ArrayList;

interface SafeBrowsingGetCategoriesCallBack {
    void onCategoriesDownload(ArrayList<SafeBrowsingItem> safeBrowsingItems);

    void onError(int errorCode);

}
