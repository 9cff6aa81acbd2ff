package com.belvator.security.suite;

import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.services.MSSAccessibilityService;
import com.belvator.security.suite.utils.StaticUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * What the protection tests start from: the settings a successful licence association stores
 * (with the app PIN PIN), the accessibility service switched on in the system settings, and waits
 * for what the app reports to the stand-in server.
 */
public final class Fixtures {
    public static final String PIN = "1234";

    private Fixtures() {
    }

    public static void signIn(Context context) throws Exception {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.put(context, "log_token", "token");
        settings.put(context, "login", "owner@example.com");
        settings.put(context, "reg_password", "secret");
        settings.putBoolean(context, "tutorialCompleted", true);
        settings.putBoolean(context, "pinCreated", true);
        settings.put(context, "password", StaticUtils.md5(PIN));
        settings.putBoolean(context, "is_logged", true);
        StandIn.ensureRunning();
        StandIn.reset();
    }

    public static void enableAccessibilityService(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + MSSAccessibilityService.class.getName());
    }

    /** The first request to path the stand-in received, once it arrived (10 s at most). */
    public static JSONObject awaitRequest(String path) throws Exception {
        for (int i = 0; i < 100; i++) {
            JSONArray all = new JSONArray(StandIn.requests());
            for (int j = 0; j < all.length(); j++) {
                if (path.equals(all.getJSONObject(j).getString("path"))) {
                    return all.getJSONObject(j);
                }
            }
            Thread.sleep(100);
        }
        fail("no request to " + path);
        return null;
    }

    /** The form of the first request to path with a field holding text, once one arrived (10 s at most). */
    public static JSONObject awaitForm(String path, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            JSONArray all = new JSONArray(StandIn.requests());
            for (int j = 0; j < all.length(); j++) {
                JSONObject request = all.getJSONObject(j);
                JSONObject form = request.optJSONObject("form");
                for (Iterator<String> keys = form == null ? null : form.keys(); path.equals(request.getString("path")) && keys != null && keys.hasNext(); ) {
                    if (form.getString(keys.next()).contains(text)) {
                        return form;
                    }
                }
            }
            Thread.sleep(100);
        }
        fail("no request to " + path + " with " + text);
        return null;
    }
}
