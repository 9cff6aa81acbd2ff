package com.belvator.security.suite.events;

import com.belvator.security.suite.entities.VirusItem;

import java.util.ArrayList;

/**
 * Posted on the EventBus when a scan ends: the status code (0 done, negative codes for errors) and,
 * for code 0, the threats found.
 */
public class ScannerFinishedEvent {
    private final int scannerStatusCode;
    private final ArrayList<VirusItem> scannerResultList;
    private final boolean singlePackage;

    public ScannerFinishedEvent(int scannerStatusCode, ArrayList<VirusItem> scannerResultList, boolean singlePackage) {
        this.scannerStatusCode = scannerStatusCode;
        this.scannerResultList = scannerResultList;
        this.singlePackage = singlePackage;
    }

    public int getScannerStatusCode() {
        return scannerStatusCode;
    }

    public ArrayList<VirusItem> getScannerResultList() {
        return scannerResultList;
    }

    public boolean isSinglePackage() {
        return singlePackage;
    }
}
