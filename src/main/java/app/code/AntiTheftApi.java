/*
 * Sends one POST request that stores anti-theft details for a device. It uses the post helper
 * inherited from ApiBase on a single, lazily created instance.
 */
package app.code;

import java.util.Hashtable;

import network.ApiResponse;

public class AntiTheftApi extends ApiBase {

    private static AntiTheftApi instance = null;

    public static AntiTheftApi getInstance() {
        if (instance == null) {
            instance = new AntiTheftApi();
        }
        return instance;
    }

    /**
     * Reads args by position as email, password, pid and data. Fewer than four throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public ApiResponse setAntiTheftDetails(String... args) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("email", args[0]);
        params.put("password", args[1]);
        params.put("pid", args[2]);
        params.put("data", args[3]);
        return super.post("https://api.example".concat("/device/set_anti_theft_details"),params);
    }

}
