/*
 * Requests an account password reset by posting the pid, email and language to the customer
 * endpoint. It goes through ApiBase.post on a lazily created singleton.
 */
package app.code;

import java.util.Hashtable;

import network.ApiResponse;

public class ForgotPasswordApi extends ApiBase {

    private static ForgotPasswordApi instance = null;

    private ForgotPasswordApi() {
    }

    public static ForgotPasswordApi getInstance() {
        if (instance == null) {
            instance = new ForgotPasswordApi();
        }
        return instance;
    }

    public ApiResponse forgotAccountPassword(String... args) {
        // Exactly three args, ordered pid, email, language, are needed. Any other count returns
        // null with no request.
        if (args.length != 3) return null;
        Hashtable<String, String> params = new Hashtable<>();
        params.put("pid", args[0]);
        params.put("email", args[1]);
        params.put("language", args[2]);
        return super.post("https://api.example".concat("/customer/forgot_account_password"), params);
    }

}
