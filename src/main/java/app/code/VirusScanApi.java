/*
 * Sends a raw scan payload to the antivirus scan service through the inherited request helper
 * rather than post.
 */
package app.code;

import network.ApiResponse;

public class VirusScanApi extends ApiBase {
    private static VirusScanApi instance = null;

    private VirusScanApi() {
    }

    public static VirusScanApi getInstance() {
        if (instance == null) {
            instance = new VirusScanApi();
        }
        return instance;
    }

    /**
     * Only args[0] is sent. An empty args array throws.
     */
    public ApiResponse scanVirus(String... args) {
        String payload = args[0];
        return request("https://scan.example".concat("/vwall/antivirus/scan"), payload);
    }
}
