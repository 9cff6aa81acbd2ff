/*
 * Robolectric tests for the licences screen. Setup calls StandIn.startClean, stores a login and a
 * hashed password in ApplicationSettings, adds one full and one trial licence through
 * LicenseController, and then builds LicensesActivity, so every test starts with those two rows.
 * The tests check the trial mark on each row. They check that a refused key shows the matching
 * message, posts the typed key with the stored login, and leaves two licences. They also check
 * that buying ends in a not-paid billing dialog with no recorded request.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.R;
import com.belvator.security.suite.StandIn;
import com.belvator.security.suite.controller.LicenseController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.LicenseKeyEntity;
import com.belvator.security.suite.utils.StaticUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicensesActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LicensesActivity screen;

    @Before
    public void openTheScreenWithTwoStoredLicences() throws Exception {
        // Called before anything is stored; the later checks for exactly two licences rely on only
        // the two seeded here being present.
        StandIn.startClean();
        ApplicationSettings.getInstance().put(context, "login", "user@example.com");
        // The password goes in as its StaticUtils.sha1 hash, not as plain text; the login stored
        // above comes back later as the username field of the posted form.
        ApplicationSettings.getInstance().put(context, "reg_password", StaticUtils.sha1("secret"));
        LicenseController.getInstance().addLicense(licence("FULL-0001", false));
        LicenseController.getInstance().addLicense(licence("TRIAL-0002", true));
        // setup() drives create, start and resume, so the list adapter is filled before any test
        // reads it.
        screen = Robolectric.buildActivity(LicensesActivity.class).setup().get();
    }

    @Test
    public void theStoredLicencesAreListedWithTheTrialMarked() {
        ListView list = screen.findViewById(R.id.lv_licenses);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a fresh row into a throwaway
            // FrameLayout, so each row can be checked without the ListView laying out its
            // children.
            View row = list.getAdapter().getView(i, null, new FrameLayout(context));
            String key = ((TextView) row.findViewById(R.id.txvLicenseNumber)).getText().toString();
            int trial = row.findViewById(R.id.isTrial).getVisibility();
            // Keys starting with TRIAL were stored with trial set to true, so "TRIAL-0002" must
            // show isTrial as VISIBLE and "FULL-0001" as GONE, whatever order the rows come in.
            assertEquals(key.startsWith("TRIAL") ? View.VISIBLE : View.GONE, trial);
        }
    }

    @Test
    public void anAddedKeyIsRefusedWithTheMessageOfItsCodeAndTheLicencesStay() throws Exception {
        ((EditText) screen.findViewById(R.id.edit_text_license_key)).setText("NEW-0003");
        screen.findViewById(R.id.btn_add_license_key).performClick();

        // the stand-in refuses with 403, error 11611: an invalid key
        assertEquals(context.getString(R.string.license_key_invalid), Await.genericDialogBody());
        // Reading the last form posted to that path shows that the refusal followed a real request
        // carrying the typed key and the signed-in login.
        JSONObject form = Await.lastForm("/account/license");
        assertEquals("NEW-0003", form.getString("license_key"));
        assertEquals("user@example.com", form.getString("username"));
        // Still two, so a refused key is never added to the local store.
        assertEquals(2, LicenseController.getInstance().getAllLicenses(context).size());
    }

    @Test
    public void buyingGoesThroughTheStoreWhichAnswersUnpaidAndTheAppShowsItsPurchaseError() throws Exception {
        screen.findViewById(R.id.btn_buy_full_version).performClick();
        // Idling the main looper runs the queued purchase callbacks, so the error dialog exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.purchase_not_paid), shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(R.string.billing_error), shadowOf(dialog).getTitle().toString());
        // no receipt, so nothing goes to the licence server
        assertEquals("[]", StandIn.requests());
    }

    /**
     * Builds a licence with a fixed type and an expiry far in the future, so the seeded rows stay
     * valid whenever the tests run.
     */
    private static LicenseKeyEntity licence(String key, boolean trial) {
        LicenseKeyEntity licence = new LicenseKeyEntity();
        licence.setKey(key);
        licence.setTrial(trial);
        licence.setType("suite");
        licence.setExpirationDate("2099-01-01 00:00:00");
        return licence;
    }
}
