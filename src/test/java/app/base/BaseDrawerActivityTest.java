/*
 * Robolectric tests of how the drawer screens guard themselves with the app PIN and keep track of
 * open screens. Before each test, Fixtures seed an associated licence and store the PIN 1234 with
 * its session closed. The tests then build activities and check the prompt through PinPrompt, the
 * session through PinSession and stored values through ApplicationSettings. Order matters within a
 * test: a session opened on one screen carries over to the next screen built, and a screen-off
 * broadcast or an application restart changes what later screens do.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.PinPrompt;
import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.SettingsActivityNew;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.PinSession;

@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();

    @Before
    public void seedALicencedUserWithAPinAndNoOpenSession() {
        Fixtures.associate();
        // associate() sets is_logged to true and lockWithPin() sets it back to false, so this
        // order leaves a stored PIN with no open session; swapped, the session would stay open.
        Fixtures.lockWithPin();
        Fixtures.grantPermissions();
    }

    @Test
    public void aDrawerScreenAsksForThePinAndTheScreenTurningOffClosesTheSession() {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNotNull(PinPrompt.showing());

        // A wrong PIN puts the pin_wrong error on the field and keeps the prompt up, with no
        // session opened.
        assertEquals(context.getString(R.string.pin_wrong), String.valueOf(PinPrompt.enter("4321").getError()));
        assertNotNull(PinPrompt.showing());
        assertFalse(PinSession.isUnlocked());

        PinPrompt.enter("1234");
        assertNull(PinPrompt.showing());
        assertTrue(PinSession.isUnlocked());
        assertEquals("1234", PinSession.getSessionPin(context));
        // With the session open, a second drawer screen opens without asking for the PIN.
        Robolectric.buildActivity(SettingsActivityNew.class).setup();
        assertNull(PinPrompt.showing());

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off receiver runs on the main looper, so the looper must be idled before the
        // session is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PinSession.isUnlocked());
        assertNull(PinSession.getSessionPin(context));
        Robolectric.buildActivity(SettingsActivityNew.class).setup();
        assertNotNull(PinPrompt.showing());
    }

    @Test
    public void aDestroyedScreenLeavesTheListOfActiveScreens() {
        ActivityController<SettingsActivityNew> screen = Robolectric.buildActivity(SettingsActivityNew.class).setup();
        // setup() registers the screen in the static activeActivities list, and destroy() is
        // expected to take it out.
        assertTrue(BaseDrawerActivity.activeActivities.contains(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(BaseDrawerActivity.activeActivities.contains(screen.get()));
    }

    @Test
    public void aSessionLeftOpenWhenTheProcessEndedIsClosedWhenTheAppStartsAgain() {
        // Setting is_logged with no session PIN in memory reproduces a session left open when the
        // process died.
        settings.putBoolean(context, "is_logged", true);
        // the process ends, which loses the session's PIN, and the app starts again
        ((BelvatorApp) RuntimeEnvironment.getApplication()).onCreate();

        Robolectric.buildActivity(SettingsActivityNew.class).setup();
        // enter() reads the prompt on screen, so this step also shows that the restart closed the
        // left-open session.
        PinPrompt.enter("1234");
        assertNull(PinPrompt.showing());
        // so the PIN that Change PIN checks against is known again
        assertEquals("1234", PinSession.getSessionPin(context));
    }

    @Test
    public void theSavedLanguageIsAppliedToTheScreensOnceTheWizardIsDone() {
        settings.putBoolean(context, "is_logged", true);
        settings.putInt(context, "language", 6);

        DashboardActivity before = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Until wizardCompleted is set, saved language 6 is not applied and the screen stays in
        // English.
        assertEquals("en", before.getResources().getConfiguration().getLocales().get(0).getLanguage());

        settings.put(context, "wizardCompleted", "1");
        // Only a screen built after the wizard is marked done is expected to use the saved
        // language.
        DashboardActivity after = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("it", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
