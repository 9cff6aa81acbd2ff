/*
 * Callbacks a background task uses to show loading, then a threat list.
 */
package app.scanner.ui;

import model.MalwareItem;

import java.util.ArrayList;

interface ResultView {
    void showResults(ArrayList<MalwareItem> list);

    void showLoading();
}
