package com.belvator.security.suite.events;

/**
 * Posted on the EventBus when a scan thread starts.
 */
public class ScannerStartEvent {
    private final boolean serviceRunning;

    public ScannerStartEvent(boolean serviceRunning) {
        this.serviceRunning = serviceRunning;
    }
}
