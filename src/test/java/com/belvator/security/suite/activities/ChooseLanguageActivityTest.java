/*
 * Follows a first start: the dashboard sends the user to language choice, a spinner choice is
 * saved and restarts that screen in the chosen locale, and the proceed button then opens login.
 * The restarted screen is built from the intent the finishing screen started, and its locale and
 * spinner are checked to show the choice carried over to the new instance.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.wizard.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstStartOffersTheLanguagesAndAChoiceRestartsTheScreenInItThenProceedsToLogin() {
        // the launcher finishes in onCreate, so a device takes it no further
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).create().get();
        assertTrue(launcher.isFinishing());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChooseLanguageActivity.class.getName(), intent.getComponent().getClassName());
        ChooseLanguageActivity screen = Robolectric.buildActivity(ChooseLanguageActivity.class, intent).setup().get();

        Spinner spinner = screen.findViewById(R.id.spinner_languages);
        // Ten languages are offered and English is selected on a first start.
        assertEquals(10, spinner.getAdapter().getCount());
        assertEquals("English", spinner.getSelectedItem());

        // the user picks Italiano
        long now = SystemClock.uptimeMillis();
        // The touch comes first, as from a user, before position 4 is selected; idling then
        // delivers the selection callback.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();

        // The saved value is 6 while the spinner position was 4, so the setting stores a value of
        // its own rather than the position.
        assertEquals(6, ApplicationSettings.getInstance().getInt(context, "language", 0));
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseLanguageActivity.class.getName(), restart.getComponent().getClassName());
        ChooseLanguageActivity restarted = Robolectric.buildActivity(ChooseLanguageActivity.class, restart).setup().get();
        // The restarted screen runs in the Italian locale and its spinner shows the saved choice
        // again.
        assertEquals("it", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Italiano", ((Spinner) restarted.findViewById(R.id.spinner_languages)).getSelectedItem());

        // Proceeding opens login, finishes the language screen and leaves the saved language as it
        // was.
        restarted.findViewById(R.id.btnProceedToLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restarted.isFinishing());
        assertEquals(6, ApplicationSettings.getInstance().getInt(context, "language", 0));
    }
}
