/*
 * Drives the safe browsing screens under Robolectric and checks what each one stores or shows. It
 * covers the main settings screen with its two switches and three links, the categories screen
 * with its tick boxes, progress dialog and offline dialog, and the whitelist screen with its add,
 * edit and remove dialogs. Every test starts from the signed-in state seeded before it. Results
 * that arrive off the main thread are polled with until rather than asserted at once. The private
 * helpers find rows, read list contents and answer the newest dialog, so the tests read as user
 * steps.
 */
package com.belvator.security.suite.activities;

import static com.belvator.security.suite.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.SafeBrowsingItem;
import com.belvator.security.suite.gateway.Gateway;
import com.belvator.security.suite.inappbrowser.activities.MSSInAppInAppBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The safe browsing settings, categories and whitelist screens, with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBrowsingScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();

    @Before
    public void seedASuccessfulLicenceAssociation() throws Exception {
        // Runs before every test, so each screen opens in the signed-in state with the permissions
        // that Fixtures sets up.
        Fixtures.signInWithPermissions();
    }

    @Test
    public void theSwitchesAreStoredInTheSettingsAndTheCategoriesLinkShowsOnlyWhileSafeBrowsingIsOn() {
        // setup() takes the activity through create, start and resume, so the switches are bound
        // and the link's visibility reflects the stored setting before the first assertion.
        SafeBrowsingActivityNew screen = Robolectric.buildActivity(SafeBrowsingActivityNew.class).setup().get();
        View link = screen.findViewById(R.id.manage_safe_browser_categories);
        // Both switch rows reuse one layout, so each button is found by switch_btn inside its own
        // include rather than by a unique id.
        CompoundButton safeBrowsing = screen.findViewById(R.id.include_safebrowsing_switch).findViewById(R.id.switch_btn);
        CompoundButton antiphishing = screen.findViewById(R.id.include_antiphishing_switch).findViewById(R.id.switch_btn);
        assertEquals(View.GONE, link.getVisibility());

        safeBrowsing.performClick();
        antiphishing.performClick();
        // The default passed is false, so this passes only if the click actually wrote true.
        assertTrue(settings.getBoolean(context, "safebrowsing", false));
        assertTrue(settings.getBoolean(context, "antiphishing", false));
        assertEquals(View.VISIBLE, link.getVisibility());
        TypedValue checkedColour = new TypedValue();
        // Resolves the theme's colorControlActivated into checkedColour.data, the colour a checked
        // control would use, so it can be compared with the row background.
        antiphishing.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlActivated, checkedColour, true);
        assertNotEquals(((ColorDrawable) screen.findViewById(R.id.include_antiphishing_switch).getBackground()).getColor(),
                checkedColour.data);
        // Each assertOpens call clicks one entry and consumes the next started intent, so every
        // check sees only the activity its own click started.
        assertOpens(screen, link, SafeBrowsingCategoriesActivityNew.class);
        assertOpens(screen, screen.findViewById(R.id.txv_manage_whitelist), WhiteListSitesActivity.class);
        assertOpens(screen, screen.findViewById(R.id.ll_in_app_browser), MSSInAppInAppBrowserActivity.class);

        safeBrowsing.performClick();
        // A default of true makes this pass only if the second click stored false.
        assertFalse(settings.getBoolean(context, "safebrowsing", true));
        assertEquals(View.GONE, link.getVisibility());

        // A fresh activity reads its state from the settings, not from the first screen's views.
        // So this checks that antiphishing stayed on and that the link is hidden because safe
        // browsing is now off.
        SafeBrowsingActivityNew again = Robolectric.buildActivity(SafeBrowsingActivityNew.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.include_antiphishing_switch).findViewById(R.id.switch_btn)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.manage_safe_browser_categories).getVisibility());
    }

    @Test
    public void theCategoriesShowTheirBlockedStateAndLeavingTheScreenStoresTheTickedOnes() throws Exception {
        // Blocks "gambling" on the server before the screen loads, so the first render shows
        // exactly that category ticked.
        Gateway.uploadblacklistedCategoriesToTheServer(context, new ArrayList<>(Arrays.asList("gambling")));
        ActivityController<SafeBrowsingCategoriesActivityNew> controller =
                Robolectric.buildActivity(SafeBrowsingCategoriesActivityNew.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.ll_safe_browsing_categs);
        // The rows are filled in after a background load, so the test polls until the container
        // holds more than one child.
        until(() -> rows.getChildCount() > 1);

        CheckBox adult = box(rows, "ADULT CONTENT");
        CheckBox gambling = box(rows, "GAMBLING");
        assertFalse(adult.isChecked());
        assertTrue(gambling.isChecked());
        // Flipping both boxes ticks adult and unticks gambling, so the expected stored set changes
        // from [gambling] to [adult].
        adult.performClick();
        gambling.performClick();
        // Leaving the screen with pause then stop is the step whose effect is checked; the clicks
        // alone are not asserted to store anything.
        controller.pause().stop();

        // The stored result is read back through Gateway and polled, since it is not in place the
        // moment stop returns.
        until(() -> blocked().equals(Arrays.asList("adult")));
    }

    @Test
    public void closingTheCategoriesScreenDuringTheLoadClosesItsProgressDialog() {
        // An executor that drops its task keeps the load from ever finishing, so the progress
        // dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the load is still running
        ActivityController<SafeBrowsingCategoriesActivityNew> controller =
                Robolectric.buildActivity(SafeBrowsingCategoriesActivityNew.class).setup();
        // The cast fails if any other dialog was shown after the progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Destroying the activity while the load is still pending must dismiss the dialog.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void withNoNetworkTheCategoriesScreenTellsTheUserAndCloses() {
        // Both Wi-Fi and mobile are marked disconnected before the screen is built, so the screen
        // sees no network when it starts.
        ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    true, NetworkInfo.State.DISCONNECTED));
        SafeBrowsingCategoriesActivityNew screen = Robolectric.buildActivity(SafeBrowsingCategoriesActivityNew.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.no_internet_connection),
                ((TextView) dialog.findViewById(R.id.genericDialogBody)).getText().toString());
        dialog.findViewById(R.id.genericDialogBtnOk).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theWhitelistShowsTheStandInsHostsAndAddsEditsAndRemovesOne() throws Exception {
        // Puts one host on the server-side whitelist first, so the screen's initial load has a
        // known entry.
        Gateway.vWallAddUrlToWhitelist("bank.example");
        WhiteListSitesActivity screen = Robolectric.buildActivity(WhiteListSitesActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_whitelist);
        until(() -> hosts(list).equals(Arrays.asList("bank.example")));

        screen.findViewById(R.id.btn_add_whitelist).performClick();
        answer("school.example", AlertDialog.BUTTON_POSITIVE);
        until(() -> hosts(list).equals(Arrays.asList("bank.example", "school.example")));

        // Position 1 is school.example; the edit replaces it in place, so the order stays bank
        // then library.
        list.performItemClick(null, 1, 1);
        answer("library.example", AlertDialog.BUTTON_POSITIVE);
        until(() -> hosts(list).equals(Arrays.asList("bank.example", "library.example")));

        // Position 0 is bank.example and the neutral button removes it, so only the edited host
        // remains, both in the list and on the server.
        list.performItemClick(null, 0, 0);
        answer(null, AlertDialog.BUTTON_NEUTRAL);
        until(() -> hosts(list).equals(Arrays.asList("library.example")));
        assertEquals(Arrays.asList("library.example"), Gateway.vWallgetWhitelist());
    }

    private static void assertOpens(Activity screen, View entry, Class<?> type) {
        entry.performClick();
        assertEquals(type.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Scans every row for a title equal to title and returns that row's safebrowsing_on_off box;
     * rows without a title view are skipped, and no match fails the test.
     */
    private static CheckBox box(LinearLayout rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView rowTitle = rows.getChildAt(i).findViewById(R.id.tv_categ_title);
            if (rowTitle != null && rowTitle.getText().toString().equals(title))
                return rows.getChildAt(i).findViewById(R.id.safebrowsing_on_off);
        }
        throw new AssertionError("no row " + title);
    }

    /** The categories the stand-in now blocks, as the app reads them. */
    private List<String> blocked() {
        // Keeps the ids of the enabled categories in the order Gateway returns them, so the
        // expectation lists ids such as "adult", not titles.
        List<String> ids = new ArrayList<>();
        for (SafeBrowsingItem category : Gateway.getSafeBrowsingCategories(context))
            if (category.isEnabled())
                ids.add(category.getId());
        return ids;
    }

    /**
     * Copies every adapter item as a String, in adapter order; a non-String item would throw
     * ClassCastException.
     */
    private static List<String> hosts(ListView list) {
        List<String> hosts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            hosts.add((String) list.getAdapter().getItem(i));
        return hosts;
    }

    /**
     * Works on the newest dialog; a null host leaves the text field alone, as the remove step
     * does, where only the button click matters.
     */
    private static void answer(String host, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (host != null)
            ((EditText) dialog.findViewById(R.id.et_whitelist_site)).setText(host);
        dialog.getButton(button).performClick();
    }
}
