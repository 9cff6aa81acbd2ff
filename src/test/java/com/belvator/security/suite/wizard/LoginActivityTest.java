/*
 * Tests the login screen's three server actions: sign-in, forgotten password and licence key
 * check. Each action posts a form with the device ID as "pid", and the password goes as its sha1
 * hash. A refusal is shown in a dialog and nothing of a sign-in is stored. Malformed input and a
 * missing network are both caught before any request, which the tests prove by StandIn.requests()
 * reading "[]". Setup starts StandIn clean and builds a fresh LoginActivity for each test.
 */
package com.belvator.security.suite.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.R;
import com.belvator.security.suite.StandIn;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void openTheLoginScreen() throws Exception {
        StandIn.startClean();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void theSignInGoesToTheServerAndItsRefusalIsShown() throws Exception {
        type(R.id.edit_text_login_email, "user@example.com");
        type(R.id.edit_text_login_password, "secret");
        login.findViewById(R.id.btn_login).performClick();

        // Await.genericDialogBody waits for the dialog that the refused sign-in opens and returns
        // its text.
        assertEquals(context.getString(R.string.login_wrong_credentials), Await.genericDialogBody());
        JSONObject form = Await.lastForm("/account/login");
        assertEquals("user@example.com", form.getString("username"));
        assertEquals(StaticUtils.sha1("secret"), form.getString("password"));
        // The device ID goes along as "pid" with the username and the hashed password.
        assertEquals(StaticUtils.getDeviceID(context), form.getString("pid"));
        // nothing of a sign-in is kept
        assertNull(ApplicationSettings.getInstance().get(context, "wizardCompleted"));
        assertNull(ApplicationSettings.getInstance().get(context, "log_token"));
    }

    @Test
    public void aForgottenPasswordIsAskedForByEmailAndTheAnswerShown() throws Exception {
        type(R.id.edit_text_login_email, "user@example.com");
        // The forgotten-password request needs only the email field.
        login.findViewById(R.id.txv_forgot_password).performClick();

        // the stand-in answers that no e-mail was sent
        assertEquals(context.getString(R.string.invalid_incorrect_emailaddress), Await.genericDialogBody());
        JSONObject form = Await.lastForm("/customer/forgot_account_password");
        assertEquals("user@example.com", form.getString("email"));
        assertEquals(StaticUtils.getDeviceID(context), form.getString("pid"));
        // The language comes from the default locale, which under this test runner gives "en".
        assertEquals("en", form.getString("language"));
    }

    @Test
    public void aLicenceKeyIsCheckedWithTheFourValuesAndTheRefusalShowsItsMessage() throws Exception {
        // The licence check takes the username and hashed password from the stored settings rather
        // than the screen, so both are stored beforehand.
        ApplicationSettings.getInstance().put(context, "login", "user@example.com");
        ApplicationSettings.getInstance().put(context, "reg_password", StaticUtils.sha1("secret"));
        type(R.id.edit_text_login_license_key, "AAAA-BBBB-CCCC");
        login.findViewById(R.id.btn_check_license_key).performClick();

        // the stand-in refuses the key as invalid (error_code 11611)
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.license_key_invalid), shadowOf(dialog).getMessage().toString());
        JSONObject form = Await.lastForm("/account/license");
        assertEquals("user@example.com", form.getString("username"));
        assertEquals(StaticUtils.sha1("secret"), form.getString("password"));
        assertEquals("AAAA-BBBB-CCCC", form.getString("license_key"));
        assertEquals(StaticUtils.getDeviceID(context), form.getString("pid"));
    }

    @Test
    public void anEmptyOrMalformedEmailOrKeyIsCaughtBeforeAnyRequest() throws Exception {
        TextInputLayout emailLayout = login.findViewById(R.id.text_input_login_email);
        type(R.id.edit_text_login_password, "secret");
        // Each of the empty, domainless and at-sign-less emails must be rejected by both sign-in
        // and forgotten password; the password is filled, so only the email can fail.
        for (String email : new String[]{"", "user@", "user.example.com"}) {
            type(R.id.edit_text_login_email, email);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(context.getString(R.string.enter_valid_email_address), String.valueOf(emailLayout.getError()));
            login.findViewById(R.id.txv_forgot_password).performClick();
            assertEquals(context.getString(R.string.enter_valid_email_address), String.valueOf(emailLayout.getError()));
        }
        // The licence key field is still empty, so its own layout shows the empty-field error.
        login.findViewById(R.id.btn_check_license_key).performClick();
        assertEquals(context.getString(R.string.empty_field, context.getString(R.string.license_key_title)),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.text_input_login_license_key)).getError()));

        // Idling lets any posted request run before checking that none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", StandIn.requests());
    }

    @Test
    public void withoutANetworkNothingIsSentAndTheUserIsToldToConnect() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both marked disconnected, so no network is reported.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // Every field holds valid input, so only the missing network can stop the three actions.
        type(R.id.edit_text_login_email, "user@example.com");
        type(R.id.edit_text_login_password, "secret");
        type(R.id.edit_text_login_license_key, "AAAA-BBBB-CCCC");

        login.findViewById(R.id.btn_login).performClick();
        assertEquals(context.getString(R.string.check_connection), Await.genericDialogBody());
        // The first dialog is dismissed so the next genericDialogBody reads the forgotten-password
        // message, which differs from the sign-in one.
        ShadowDialog.getLatestDialog().dismiss();
        login.findViewById(R.id.txv_forgot_password).performClick();
        assertEquals(context.getString(R.string.no_internet_connection), Await.genericDialogBody());
        login.findViewById(R.id.btn_check_license_key).performClick();
        // The licence check again shows a progress dialog first, so the same wait is needed before
        // reading its check_connection message.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(context.getString(R.string.check_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertEquals("[]", StandIn.requests());
    }

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }
}
