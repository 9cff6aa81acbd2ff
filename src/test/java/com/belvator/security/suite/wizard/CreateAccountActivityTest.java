/*
 * Tests the account creation screen as reached from the login screen. Valid input is posted to the
 * account endpoint with the password hashed by StaticUtils.sha1, and a server refusal is shown in
 * a dialog without any login being stored. Invalid input is stopped with field errors before any
 * request. Setup starts StandIn clean, clicks the login screen's create-account button and builds
 * CreateAccountActivity from the intent that the click started.
 */
package com.belvator.security.suite.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CreateAccountActivity screen;

    @Before
    public void openItFromTheLoginScreen() throws Exception {
        StandIn.startClean();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_go_create_account).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
    }

    @Test
    public void theNewAccountIsSentAndTheServersRefusalShown() throws Exception {
        fill("new@example.com", "secret");
        // The click sends the form; the refusal dialog's body must be the prod_login_server_err
        // text.
        screen.findViewById(R.id.btn_create_account).performClick();

        // the stand-in cannot save the account (422)
        assertEquals(context.getString(R.string.prod_login_server_err), Await.genericDialogBody());
        JSONObject form = Await.lastForm("/account");
        assertEquals("new@example.com", form.getString("username"));
        // The password is never sent as typed: the form must hold the sha1 of it.
        assertEquals(StaticUtils.sha1("secret"), form.getString("password"));
        // After the refusal no login is stored and no sign-in form is ever posted.
        assertNull(ApplicationSettings.getInstance().get(context, "login"));
        assertNull(Await.lastForm("/account/login"));
    }

    @Test
    public void aBadEmailOrAnEmptyPasswordIsCaughtBeforeAnyRequest() throws Exception {
        // "new@" has no domain, so the email error appears; the second fill corrects the email so
        // that only the empty password is reported.
        fill("new@", "secret");
        screen.findViewById(R.id.btn_create_account).performClick();
        assertEquals(context.getString(R.string.enter_valid_email_address), error(R.id.text_input_create_email));

        fill("new@example.com", "");
        screen.findViewById(R.id.btn_create_account).performClick();
        assertEquals(context.getString(R.string.empty_field, context.getString(R.string.login_password)),
                error(R.id.text_input_create_password));

        // The looper is idled so any request posted by the clicks would have run before
        // StandIn.requests() must read "[]".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", StandIn.requests());
    }

    private void fill(String email, String password) {
        ((EditText) screen.findViewById(R.id.edit_text_create_email)).setText(email);
        ((EditText) screen.findViewById(R.id.edit_text_create_password)).setText(password);
    }

    /**
     * String.valueOf turns a missing error into "null", so the comparison fails instead of
     * throwing.
     */
    private String error(int layout) {
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }
}
