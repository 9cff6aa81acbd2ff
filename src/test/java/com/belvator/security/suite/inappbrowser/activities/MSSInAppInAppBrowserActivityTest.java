/*
 * Tests the in-app browser activity and the URL checks it asks the server for. Before each test,
 * both check switches are turned on, the categories gambling and adult are uploaded through
 * Gateway, and the activity is opened. open types an address, presses go, joins the check threads
 * and drains the main looper, so the page or the warning is in place before any assertion.
 * assertWarning and assertLoaded read the visibility of the warning panel and the web view, and
 * checks reads the URL-check requests the server logged.
 */
package com.belvator.security.suite.inappbrowser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.StandIn;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.gateway.Gateway;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The in-app browser: each address the user opens is checked by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MSSInAppInAppBrowserActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same settings instance is used to flip the switches in the middle of a test.
     */
    private final ApplicationSettings settings = ApplicationSettings.getInstance();
    private MSSInAppInAppBrowserActivity browser;

    @Before
    public void openTheBrowserWithBothChecksOn() throws Exception {
        Fixtures.signInWithPermissions();
        settings.putBoolean(context, "safebrowsing", true);
        settings.putBoolean(context, "antiphishing", true);
        // The categories are passed as a mutable ArrayList built from the fixed list.
        Gateway.uploadblacklistedCategoriesToTheServer(context, new ArrayList<>(Arrays.asList("gambling", "adult")));
        browser = Robolectric.buildActivity(MSSInAppInAppBrowserActivity.class).setup().get();
    }

    @Test
    public void aTypedAddressIsCompletedAndCheckedAndOnlyUnsafeHostsGiveTheWarning() throws Exception {
        // Whitelisting adult.example lets it load below even though "adult" is among the uploaded
        // categories.
        Gateway.vWallAddUrlToWhitelist("adult.example");

        open("phishing.example");
        JSONObject check = new JSONObject(checks().get(0).getString("body"));
        assertEquals("http://phishing.example", check.getString("url"));
        assertTrue(check.getJSONObject("antiphishing").getBoolean("enabled"));
        assertTrue(check.getJSONObject("web_control").getBoolean("enabled"));
        assertWarning("http://phishing.example", R.string.inapp_browser_warning_phishing);

        open("casino.example");
        assertWarning("http://casino.example", R.string.inapp_browser_warning_category);

        open("adult.example");
        assertLoaded("http://adult.example");
        open("news.example");
        assertLoaded("http://news.example");
    }

    @Test
    public void theSwitchesDecideWhichChecksTheServerMakes() throws Exception {
        // With safebrowsing off, the category warning disappears (casino loads) but the phishing
        // warning remains, so each switch controls one kind of check.
        settings.putBoolean(context, "safebrowsing", false);
        open("casino.example");
        assertLoaded("http://casino.example");
        open("phishing.example");
        assertWarning("http://phishing.example", R.string.inapp_browser_warning_phishing);

        settings.putBoolean(context, "safebrowsing", true);
        settings.putBoolean(context, "antiphishing", false);
        open("phishing.example");
        assertLoaded("http://phishing.example");
        open("casino.example");
        assertWarning("http://casino.example", R.string.inapp_browser_warning_category);

        // Five addresses are opened in this test, but only four checks are expected: the last
        // open, with both switches off, sends no check at all.
        settings.putBoolean(context, "safebrowsing", false);
        open("phishing.example");
        assertLoaded("http://phishing.example");
        assertEquals(4, checks().size());
    }

    @Test
    public void withoutAnAccountTokenThePageLoadsAndTheServiceUnavailableNotificationShows() throws Exception {
        // Without the token the page still loads, and exactly one notification appears, titled
        // with the unavailable-service string.
        settings.delete(context, "log_token");
        open("phishing.example");

        assertLoaded("http://phishing.example");
        List<Notification> notifications = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(context.getString(R.string.notif_unavailable_service_title),
                shadowOf(notifications.get(0)).getContentTitle());
    }

    /** Types the address, opens it and waits for its check to end. */
    private void open(String typed) throws Exception {
        ((EditText) browser.findViewById(R.id.et_browser_address)).setText(typed);
        // Clicking go starts the check off the main thread, so the method must wait before the UI
        // can be asserted.
        browser.findViewById(R.id.btn_browser_go).performClick();
        // the checks run on threads that the restriction helper names "TH_<time>"
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("TH_"))
                thread.join(10000);
        // Idling the main looper runs the UI update that the finished check posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertWarning(String url, int reason) {
        assertEquals(View.VISIBLE, browser.findViewById(R.id.ll_browser_warning).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.wv_browser).getVisibility());
        assertEquals(url, ((TextView) browser.findViewById(R.id.txv_warning_url)).getText().toString());
        assertEquals(browser.getString(reason), ((TextView) browser.findViewById(R.id.txv_warning_message)).getText().toString());
    }

    private void assertLoaded(String url) {
        WebView page = browser.findViewById(R.id.wv_browser);
        assertEquals(View.GONE, browser.findViewById(R.id.ll_browser_warning).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /** The URL checks the stand-in received. */
    private static List<JSONObject> checks() throws Exception {
        return StandIn.requests("/vwall/verify/url");
    }
}
