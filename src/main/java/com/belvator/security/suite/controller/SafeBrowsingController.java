/*
 * Tells whether safe-browsing categories are switched on by counting rows in the provider at
 * SafeBrowsingDatabase.URI whose categ_key is one of the given keys and whose ison column is 1.
 * One lazily created instance serves callers, and two comparators order items by title and
 * category strings alphabetically.
 */
package com.belvator.security.suite.controller;

import android.content.Context;
import android.text.TextUtils;

import com.belvator.security.suite.database.DbProvider;
import com.belvator.security.suite.dbmodel.SafeBrowsingDatabase;
import com.belvator.security.suite.entities.SafeBrowsingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SafeBrowsingController {

    private static SafeBrowsingController instance;

    private SafeBrowsingController() {
    }

    public static SafeBrowsingController getInstance() {
        if (instance == null) {
            instance = new SafeBrowsingController();
        }
        return instance;
    }


    /**
     * Takes one or more keys joined by commas and returns true when at least one of them has a row
     * with ison=1. For "a,b" the selection becomes categ_key IN (?,?) with "a" and "b" bound as
     * arguments.
     */
    public synchronized boolean isCategoryEnabled(Context context, String category) {
        boolean result = false;
        ArrayList<String> placeholders = new ArrayList<>();
        List<String> categoryKeys = new ArrayList<>
                (Arrays.asList(category.split(",")));

        // one bound placeholder per category key
        for (int i = 0; i < categoryKeys.size(); i++) {
            placeholders.add("?");
        }

        String joinedPlaceholders = "";

        if (!placeholders.isEmpty()) {
            joinedPlaceholders = TextUtils.join(",", placeholders);
        }

        int count = DbProvider.getRowsCount(SafeBrowsingDatabase.URI, " categ_key IN (" + joinedPlaceholders + ") AND ison=1 ",
                categoryKeys.toArray(new String[0]));
        if (count != 0) {
            result = true;
        }


        return result;
    }






    static class ToSafeBrowsingItemComparator implements Comparator<SafeBrowsingItem> {
        @Override
        public int compare(SafeBrowsingItem one, SafeBrowsingItem two) {
            // Compares lowercased, trimmed titles, so case and surrounding spaces are ignored and
            // " Beta" sorts after "alpha".
            return one.getTitle().toLowerCase().trim().compareTo(two.getTitle().toLowerCase().trim());
        }
    }

    static class ToCategoriesComparator implements Comparator<String> {
        @Override
        public int compare(String one, String two) {
            return one.compareTo(two);
        }
    }

}
