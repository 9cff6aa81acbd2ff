package com.belvator.security.suite.utils;

import java.net.URI;

/**
 * Build constants and the one setting that points every server call at a host: the system
 * property belvator.server, by default the stand-in server on this machine.
 */
public class Configuration {
    public static final String APP_VERSION = "1.0";
    public static final String SERVER_URL = System.getProperty("belvator.server", "http://127.0.0.1:8089");
    public static final String MEDIA_SERVER_IP = URI.create(SERVER_URL).getHost();
    public static final int MEDIA_SERVER_PORT = 8554;
}
