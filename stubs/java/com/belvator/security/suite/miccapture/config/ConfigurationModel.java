package com.belvator.security.suite.miccapture.config;

/**
 * STAND-IN for the configuration object of the maker's mic capture streaming SDK (an outside
 * service, not part of this build): where its media server is and which device streams to it.
 * The stand-in only holds the values.
 */
public class ConfigurationModel {
    private String mediaServerIp;
    private int mediaServerPort;
    private String googleProjectId;
    private String deviceUUID;

    public void setMediaServerIp(String mediaServerIp) {
        this.mediaServerIp = mediaServerIp;
    }

    public void setMediaServerPort(int mediaServerPort) {
        this.mediaServerPort = mediaServerPort;
    }

    public void setGoogleProjectId(String googleProjectId) {
        this.googleProjectId = googleProjectId;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }
}
