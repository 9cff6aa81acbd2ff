package com.engine.droid.scanner.interfaces;

/**
 * Notices from the scan engine and its updater to the screen that shows them.
 */
public interface UpdaterCallback {
    void onUpdateEngineRequired(String currentVersion, String requiredVersion);

    void onUpdaterSuccess(String message);

    void onUpdated();

    void onUpdaterError(String message);

    void onScannerError(String message);

    void onProgressUpdate(Integer... values);
}
