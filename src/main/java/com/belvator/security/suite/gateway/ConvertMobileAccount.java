/*
 * Converts a mobile account into a full billing account on the server: four params (pid, email,
 * password, receipt) are posted with a key source, device details from android.os.Build and fixed
 * app fields through do_POST_Request_OldVersion. The key source comes from the saved
 * "storetypeparam" setting, read from ApplicationSettings with the application context, so the
 * request depends on stored state as well as its params. The Context overload returns null.
 */
package com.belvator.security.suite.gateway;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.ResponseObject;
import com.belvator.security.suite.utils.Configuration;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.Hashtable;

/**
 * This check Convert Mobile Account Rest Hit
 */
public class ConvertMobileAccount extends GatewayHandler {

    private static ConvertMobileAccount instance = null;

    public static ConvertMobileAccount getInstance() {
        if (instance == null) {
            instance = new ConvertMobileAccount();
        }
        return instance;
    }

    private ConvertMobileAccount() {
    }

    @Override
    public ResponseObject perform(String... params) {
        // Exactly four params are needed; any other count returns null with no request.
        if (params.length != 4) {
            return null;
        }
        Hashtable<String, String> arguments = new Hashtable<>();
        arguments.put("pid", params[0]);
        arguments.put("email", params[1]);
        arguments.put("password", params[2]);
        arguments.put("receipt", params[3]);
        String storeType = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "storetypeparam");
        // TextUtils.isEmpty treats both null and "" as unset, so either sends "1"; any other
        // stored text is forwarded unchanged, e.g. a saved "2" sends key_source=2.
        if (TextUtils.isEmpty(storeType)) {
            // default key source when no store type was saved
            arguments.put("key_source", String.valueOf(1));
        } else {
            arguments.put("key_source", storeType);
        }
        arguments.put("os", Build.VERSION.RELEASE);
        arguments.put("device_type", "android");
        arguments.put("device_name", Build.MODEL);
        arguments.put("version", Configuration.APP_VERSION);
        arguments.put("scanner_version", String.valueOf(0));
        arguments.put("phone_number", "");
        arguments.put("app_type", String.valueOf(StaticUtils.getAssetData(null)));
        arguments.put("main_application", "1");
        final String urlfinal = Configuration.SERVER_URL + "/license/convert_full_account_billing";

        return super.do_POST_Request_OldVersion(urlfinal, arguments);
    }

    @Override
    public ResponseObject perform(Context context, String... params) {
        return null;
    }

}
