/*
 * Callbacks from a recipient-list loader: one when loading starts, and one with the loaded list.
 */
package com.belvator.security.suite.activities;

import com.belvator.security.suite.entities.SimProtectionRecipientItem;

import java.util.ArrayList;

interface UpdateRecipientList {
    void onRecipientListLoad();

    void onPostLoad(ArrayList<SimProtectionRecipientItem> simProtectionRecipientItems);

}
