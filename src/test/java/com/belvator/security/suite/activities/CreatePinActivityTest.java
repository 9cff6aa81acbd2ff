/*
 * Checks PIN creation after licence and tutorial are done. A valid PIN typed twice is stored as an
 * MD5 hash and as an encrypted copy keyed by itself. It also opens the PIN session and leads to a
 * dashboard with no prompt. Empty, short and non-digit PINs, and a confirmation that differs,
 * leave nothing stored and the screen open.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.PinPrompt;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.CryptoUtils;
import app.util.PinSession;

@RunWith(RobolectricTestRunner.class)
public class CreatePinActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();
    private CreatePinActivity screen;

    @Before
    public void openItAfterTheLicenceAndTutorial() {
        // A log token and a completed tutorial are seeded so the screen opens in the state after
        // licence and tutorial.
        settings.put(context, "log_token", "token");
        settings.putBoolean(context, "tutorialCompleted", true);
        Fixtures.grantPermissions();
        screen = Robolectric.buildActivity(CreatePinActivity.class).setup().get();
    }

    @Test
    public void theNewPinIsStoredTheSessionOpensAndTheDashboardFollows() throws Exception {
        enter("2468", "2468");

        assertEquals(StaticUtils.md5("2468"), settings.get(context, "password"));
        // The apk setting, decrypted with the PIN as key, gives back the PIN itself.
        assertEquals("2468", CryptoUtils.decrypt("2468", settings.get(context, "apk")));
        assertTrue(settings.getBoolean(context, "pinCreated"));
        assertTrue(PinSession.isUnlocked());
        // The session holds the plain PIN, which is why the dashboard built below shows no prompt.
        assertEquals("2468", PinSession.getSessionPin(context));

        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DashboardActivity.class, next).setup();
        assertNull(PinPrompt.showing());
    }

    @Test
    public void aPinMustHaveFourDigitsAndBeTypedTheSameTwice() {
        // The empty string, three digits and a letter among four characters all give the same
        // four-digit error on the PIN field.
        for (String pin : new String[]{"", "123", "12a4"}) {
            enter(pin, pin);
            assertEquals(context.getString(R.string.pin_enter_4_digits), error(R.id.text_input_pin_create));
        }
        // Four valid digits with the last two swapped in the confirmation give the mismatch error
        // on the confirmation layout.
        enter("1234", "1243");
        assertEquals(context.getString(R.string.pin_dont_match), error(R.id.text_input_confirm_pin));

        // None of the failed attempts stored a hash, set pinCreated or finished the screen.
        assertNull(settings.get(context, "password"));
        assertFalse(settings.getBoolean(context, "pinCreated"));
        assertFalse(screen.isFinishing());
    }

    private void enter(String pin, String confirm) {
        ((EditText) screen.findViewById(R.id.edit_text_pin_create)).setText(pin);
        ((EditText) screen.findViewById(R.id.edit_text_pin_confirm)).setText(confirm);
        screen.findViewById(R.id.btn_create_pin).performClick();
    }

    private String error(int layout) {
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }
}
