/*
 * Asks the server whether an install already exists for a given pid. It posts the pid together
 * with the app edition and a main-application flag through ApiBase.post.
 */
package app.code;

import app.util.DeviceUtils;

import java.util.Hashtable;

import network.ApiResponse;

public class ExistingInstallApi extends ApiBase {

    private static ExistingInstallApi instance = null;

    private ExistingInstallApi() {
    }

    public static ExistingInstallApi getInstance() {
        if (instance == null) {
            instance = new ExistingInstallApi();
        }
        return instance;
    }


    public ApiResponse checkExistingInstall(String... args) {
        // Only a single pid argument is accepted. Any other count returns null and sends nothing.
        if (args.length != 1) return null;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pid", args[0]);
        params.put("app_type", String.valueOf(DeviceUtils.getEdition(null)));
        params.put("main_application", "1");
        return super.post("https://api.example".concat("/device/check_existing_install"), params);
    }
}
