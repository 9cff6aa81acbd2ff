package com.belvator.security.suite.miccapture;

/**
 * STAND-IN for the listener interface of the maker's mic capture streaming SDK (the SDK and its
 * media server are outside services, not part of this build). The SDK calls onTaskStarted once
 * it is connected, and onRecordStreamSaved with the file name of each recording its media server
 * has stored.
 */
public interface IRedMicServiceListener {
    void onTaskStarted();

    void onRecordStreamSaved(String fileName);
}
