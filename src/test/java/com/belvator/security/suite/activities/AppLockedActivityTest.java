/*
 * Checks the forgotten-PIN flow: the PIN prompt on a guarded screen leads to the reset screen,
 * which asks the server for a reset code, and a stored code must be typed exactly before a new PIN
 * is set. The @Before seeds the login and password, so the reset screen has an account to show.
 * The second test stores a reset code directly and walks the new-PIN dialog through an empty
 * confirmation, a mismatch and a match. The stored hash changes only on the match.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.StandIn;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLockedActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();

    /** An associated account whose PIN (1234) was created and whose session is closed. */
    @Before
    public void seedAnAccountWithAPinAndNoSession() {
        Fixtures.associate();
        Fixtures.lockWithPin();
        settings.put(context, "login", "user@example.com");
        settings.put(context, "reg_password", "secret");
    }

    @Test
    public void forgotPinOnThePinPromptAsksTheServerForACodeAndTellsOfTheRefusal() throws Exception {
        StandIn.startClean();
        NewApplicationManagerActivity screen = Robolectric.buildActivity(NewApplicationManagerActivity.class).setup().get();
        // With a PIN created and no open session, opening the application manager shows the PIN
        // prompt; it is the AndroidX dialog, so it is cast to that type rather than
        // android.app.AlertDialog.
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the forgot-PIN action; idling the main looper lets its click run
        // before the started activity is read.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forgot = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppLockedActivity.class.getName(), forgot.getComponent().getClassName());

        // Built from the intent the prompt started, so whatever that intent carries reaches the
        // reset screen.
        AppLockedActivity reset = Robolectric.buildActivity(AppLockedActivity.class, forgot).setup().get();
        // The address shown is the login stored in the @Before.
        assertEquals("user@example.com", ((TextView) reset.findViewById(R.id.txv_email_for_reset_code)).getText().toString());
        reset.findViewById(R.id.btn_send_reset_code).performClick();

        // The body expected is check_connection, so the code request does not succeed; the request
        // is still recorded and no reset_code is stored.
        assertEquals(context.getString(R.string.check_connection), Await.genericDialogBody());
        assertTrue(StandIn.requests().contains("/device/forgot_device_pin"));
        assertNull(settings.get(context, "reset_code"));
    }

    @Test
    public void theStoredResetCodeTypedRightLetsTheUserSetANewPinAndAWrongOneIsRefused() throws Exception {
        // The code is put into settings directly, so this test reaches the code check without any
        // server request.
        settings.put(context, "reset_code", "K7Q2");
        AppLockedActivity reset = Robolectric.buildActivity(AppLockedActivity.class).setup().get();
        TextView code = reset.findViewById(R.id.edit_text_pin_reset_code);

        // This differs from the stored code only in its last character, so the comparison must
        // cover the whole code.
        code.setText("K7Q3");
        reset.findViewById(R.id.btn_unlock_device).performClick();
        assertEquals(context.getString(R.string.incorrect_reset_code), Await.genericDialogBody());

        code.setText("K7Q2");
        reset.findViewById(R.id.btn_unlock_device).performClick();
        Dialog newPin = Await.dialog(R.id.edit_text_pin_insert_new);
        ((TextView) newPin.findViewById(R.id.edit_text_pin_insert_new)).setText("5678");
        // Confirming with the confirmation field still empty is refused with empty_field naming
        // pin_confirm.
        newPin.findViewById(R.id.btn_pin_new_confirm).performClick();
        assertEquals(context.getString(R.string.empty_field, context.getString(R.string.pin_confirm)),
                ((TextInputLayout) newPin.findViewById(R.id.text_input_confirm_new)).getError().toString());
        ((TextView) newPin.findViewById(R.id.edit_text_pin_confirm_new)).setText("5679");
        newPin.findViewById(R.id.btn_pin_new_confirm).performClick();
        assertEquals(context.getString(R.string.pin_dont_match),
                ((TextInputLayout) newPin.findViewById(R.id.text_input_confirm_new)).getError().toString());
        // After both refusals the stored hash is still the MD5 of the seeded 1234, so neither
        // attempt wrote a PIN.
        assertEquals(StaticUtils.md5("1234"), settings.get(context, "password"));

        ((TextView) newPin.findViewById(R.id.edit_text_pin_confirm_new)).setText("5678");
        newPin.findViewById(R.id.btn_pin_new_confirm).performClick();
        // Success is shown as a platform AlertDialog with the reset-PIN icon; the stored values
        // are checked only after its neutral button is pressed and the looper has run.
        AlertDialog changed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.pin_success_changed), shadowOf(changed).getMessage().toString());
        assertEquals(R.drawable.ic_reset_pin, shadowOf(changed).getIconId());
        changed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming stores the new hash, marks the user logged in, removes the reset code and
        // finishes the reset screen with result code 1.
        assertEquals(StaticUtils.md5("5678"), settings.get(context, "password"));
        assertTrue(settings.getBoolean(context, "is_logged"));
        assertNull(settings.get(context, "reset_code"));
        assertTrue(reset.isFinishing());
        assertEquals(1, shadowOf(reset).getResultCode());
    }
}
