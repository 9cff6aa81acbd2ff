package com.belvator.security.suite.miccapture;

import android.content.Context;

import com.belvator.security.suite.miccapture.config.ConfigurationModel;

import capture.MicCaptureController;

/**
 * STAND-IN for the maker's mic capture streaming SDK with its media server, which are outside
 * services and not part of this build. It records and streams nothing. It keeps the connection
 * state and the configuration, and on initConnection calls the listener's onTaskStarted as the
 * SDK does once connected, so that StaticUtils.initMICCapture runs through. The option it reports
 * is the app's mic capture option (capture.MicCaptureController).
 */
public class RedMicSDK {
    private static boolean connected;
    private static boolean serviceStarted;
    private static IRedMicServiceListener serviceListener;
    private static ConfigurationModel configurationModel;

    public static boolean getRedMicOptionState(Context context) {
        return MicCaptureController.getInstance().isEnabled(context);
    }

    public static void initConnection(Context context, IRedMicServiceListener listener, boolean startService) {
        serviceListener = listener;
        serviceStarted = startService;
        connected = true;
        listener.onTaskStarted();
    }

    public static void initConfigModel(ConfigurationModel model) {
        configurationModel = model;
    }

    public static void closeConnection(Context context) {
        connected = false;
        serviceStarted = false;
        serviceListener = null;
        configurationModel = null;
    }
}
