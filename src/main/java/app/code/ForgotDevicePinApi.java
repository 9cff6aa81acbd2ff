/*
 * Requests a device PIN reset by posting the account credentials, pid and language to the device
 * endpoint. It goes through ApiBase.post on a lazily created singleton.
 */
package app.code;

import java.util.Hashtable;

import network.ApiResponse;

public class ForgotDevicePinApi extends ApiBase {

    private static ForgotDevicePinApi instance = null;

    private ForgotDevicePinApi() {
    }

    public static ForgotDevicePinApi getInstance() {
        if (instance == null) {
            instance = new ForgotDevicePinApi();
        }
        return instance;
    }

    public ApiResponse forgotDevicePin(String... args) {
        // Exactly four args are required, ordered email, password, pid, language. Otherwise null
        // is returned and nothing is posted.
        if (args.length != 4) return null;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("email", args[0]);
        params.put("password", args[1]);
        params.put("pid", args[2]);
        params.put("language", args[3]);
        return super.post("https://api.example".concat("/device/forgot_device_pin"), params);
    }

}
