/*
 * Checks the change-PIN screen, reached from settings after the PIN gate. A correct old PIN with a
 * matching new one replaces the stored PIN, and the gate afterwards refuses the old PIN and
 * accepts the new. A wrong old PIN, a mismatched confirmation and a three-digit PIN each show
 * their own error, and the stored hash stays the MD5 of 1234.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belvator.security.suite.Await;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePinActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();
    private ChangePinActivity screen;

    @Before
    public void openItFromSettingsAfterThePinGate() {
        Fixtures.associate();
        Fixtures.lockWithPin();
        Fixtures.grantPermissions();

        SettingsActivityNew settingsScreen = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        // Settings sits behind the PIN gate, so 1234 is entered before its change-PIN row is
        // clicked.
        PinPrompt.enter("1234");
        settingsScreen.findViewById(R.id.txv_settings_change_pin).performClick();
        Intent intent = shadowOf(settingsScreen).getNextStartedActivity();
        // The intent is checked and then used to build the screen, so the screen gets what
        // settings passed it.
        assertEquals(ChangePinActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(ChangePinActivity.class, intent).setup().get();
    }

    @Test
    public void theNewPinReplacesTheOldOneAtTheGate() throws Exception {
        enter("1234", "5678", "5678");
        assertEquals(context.getString(R.string.pin_success_changed), Await.genericDialogBody());
        ShadowDialog.getLatestDialog().findViewById(R.id.genericDialogBtnOk).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Once the screen-off broadcast is delivered, a newly built dashboard asks for the PIN
        // again; the old 1234 leaves the prompt showing and only 5678 dismisses it.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        PinPrompt.enter("1234");
        assertNotNull(PinPrompt.showing());
        PinPrompt.enter("5678");
        assertNull(PinPrompt.showing());
    }

    @Test
    public void aWrongOldPinOrANewPinNotConfirmedChangesNothing() {
        // Each call fills all three fields, so no case depends on text left by the previous
        // attempt.
        enter("4321", "5678", "5678");
        assertEquals(context.getString(R.string.entered_incorrect_old_pincode), error(R.id.text_input_current_pin));
        enter("1234", "5678", "5679");
        assertEquals(context.getString(R.string.pin_dont_match), error(R.id.text_input_confirm_pin));
        // The three-digit case is checked on the new-PIN EditText's own error, not on a
        // TextInputLayout as in the other two cases.
        enter("1234", "567", "567");
        assertEquals(context.getString(R.string.pin_enter_4_digits),
                String.valueOf(((EditText) screen.findViewById(R.id.edit_text_pin_create)).getError()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog showing means none of the three attempts reached the success message.
        assertEquals(false, dialog != null && dialog.isShowing());
        assertEquals(StaticUtils.md5("1234"), settings.get(context, "password"));
    }

    private void enter(String oldPin, String newPin, String confirm) {
        ((EditText) screen.findViewById(R.id.edit_text_current_pin)).setText(oldPin);
        ((EditText) screen.findViewById(R.id.edit_text_pin_create)).setText(newPin);
        ((EditText) screen.findViewById(R.id.edit_text_pin_confirm)).setText(confirm);
        screen.findViewById(R.id.btn_change_pin).performClick();
        // Idling runs any work the click posted before the test reads errors or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error(int layout) {
        // String.valueOf turns a null error into the text "null", so a missing error fails the
        // comparison instead of throwing.
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }
}
