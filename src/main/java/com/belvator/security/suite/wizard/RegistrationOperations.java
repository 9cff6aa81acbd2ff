package com.belvator.security.suite.wizard;

import android.content.Context;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

/**
 * The account data the wizard keeps on the device: the login and the (sha1) password, plus the
 * token and wizard flag that a sign-in leaves behind.
 */
public class RegistrationOperations {
    private static RegistrationOperations instance;

    public static RegistrationOperations getInstance() {
        if (instance == null) {
            instance = new RegistrationOperations();
        }
        return instance;
    }

    private RegistrationOperations() {
    }

    public static boolean isEmptyField(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    public void performLocalRegistration(String login, String password) {
        Context context = BelvatorApp.getAppContext();
        ApplicationSettings.getInstance().put(context, "login", login);
        ApplicationSettings.getInstance().put(context, "reg_password", password);
    }

    /**
     * Forgets the account: the user has to sign in again before the licence step.
     */
    public void performLocalRegistrationClear() {
        Context context = BelvatorApp.getAppContext();
        ApplicationSettings.getInstance().delete(context, "login");
        ApplicationSettings.getInstance().delete(context, "reg_password");
        ApplicationSettings.getInstance().delete(context, "log_token");
        ApplicationSettings.getInstance().delete(context, "wizardCompleted");
    }
}
