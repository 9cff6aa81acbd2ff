/*
 * Robolectric tests that walk the tutorial the way a user does. Either openTutorial or
 * openTutorialBelowAndroid10 builds TutorialMainActivity into the tutorial field. goTo then taps
 * the footer's Next button until shownPage returns the wanted page class. Each test works that
 * page's views and checks the effects: stored settings, scheduled alarms, started intents, toasts,
 * snackbars and the requests recorded through Await. Every helper reads the tutorial field, so an
 * open method must run first. idle runs the main looper after each step, and settle also gives
 * background list loads time to post their results.
 */
package com.belvator.security.suite.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.R;
import com.belvator.security.suite.StandIn;
import com.belvator.security.suite.activities.CreatePinActivity;
import com.belvator.security.suite.activities.DashboardActivity;
import com.belvator.security.suite.activities.SimProtectionActivityNew;
import com.belvator.security.suite.controller.ScheduledItemController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.fragments.tutorial.Tutorial_SafeBrowsing_Frag_3;
import com.belvator.security.suite.fragments.tutorial.Tutorial_SafeBrowsing_Frag_4;
import com.belvator.security.suite.fragments.tutorial.Tutorial_ScannerScheduler_Frag_1;
import com.belvator.security.suite.fragments.tutorial.Tutorial_ScannerScheduler_Frag_2;
import com.belvator.security.suite.fragments.tutorial.Tutorial_ScannerScheduler_Frag_3;
import com.belvator.security.suite.fragments.tutorial.Tutorial_Sim_Protection_Frag_2;
import com.belvator.security.suite.fragments.tutorial.Tutorial_Webcam_Blocker_Frag_2;
import com.belvator.security.suite.receivers.AdminReceiver;
import com.belvator.security.suite.utils.StaticUtils;
import com.engine.droid.scanner.engine.EngineScannerReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.tutorial.*;
import capture.MicCaptureController;

/**
 * The tutorial as a user goes through it: the pager with its footer, and each page that acts,
 * reached with the footer's Next button inside TutorialMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialMainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();
    /**
     * Replaced by each open call; goTo, next, shownPage and the other helpers all act on whatever
     * activity it holds.
     */
    private TutorialMainActivity tutorial;
    /**
     * Set only by openTutorialBelowAndroid10, so only tests opened that way can pause and resume
     * the activity through it.
     */
    private ActivityController<TutorialMainActivity> controller;

    @Test
    public void thePagerShowsThePagesInOrderAndTheEndPageHidesTheFooter() {
        // from Android 10 on, without the SIM protection and webcam pages (see openTutorialBelowAndroid10)
        List<Class<?>> expected = Arrays.asList(TutorialWelcomeFragment.class, TutorialWelcomeIntroFragment.class,
                TutorialDashboardFragment.class, TutorialDashboardMenuFragment.class,
                AntivirusTutorial1Fragment.class, AntivirusTutorial2Fragment.class, AntivirusTutorial3Fragment.class,
                AntivirusTutorial4Fragment.class, AntivirusTutorial5Fragment.class, AntivirusTutorial6Fragment.class,
                TutorialAntivirusFragment.class, QuarantineTutorialFragment.class,
                Tutorial_ScannerScheduler_Frag_1.class, Tutorial_ScannerScheduler_Frag_2.class, SchedulerTutorialFragment.class,
                SafeBrowsingTutorialFragment.class, SafeBrowsingMenuTutorialFragment.class,
                Tutorial_SafeBrowsing_Frag_3.class, Tutorial_SafeBrowsing_Frag_4.class,
                TutorialAppLockingFragment.class, TutorialAppLockingFeatureFragment.class,
                DeviceAdminTutorialFragment.class, PhotoTakingTutorialFragment.class, TutorialMicCaptureFragment.class,
                SettingsTutorialFragment.class, TutorialEndFragment.class);
        // openTutorial keeps the runtime's real version, so the SIM protection and webcam pages
        // are left out of the expected list.
        openTutorial();
        View footer = tutorial.findViewById(R.id.footer);

        // The first page is recorded before any tap, which is why the loop starts at 1. With 26
        // expected pages, it taps Next 25 times.
        List<Class<?>> shown = new ArrayList<>();
        shown.add(shownPage().getClass());
        for (int i = 1; i < expected.size(); i++) {
            // The footer is checked before each tap, so it must be visible on every page from the
            // welcome page through Settings.
            assertEquals(View.VISIBLE, footer.getVisibility());
            next();
            shown.add(shownPage().getClass());
        }
        assertEquals(expected, shown);
        // Only on the End page is the footer gone.
        assertEquals(View.GONE, footer.getVisibility());

        // leaving the End page brings the footer back
        pager().setCurrentItem(0);
        idle();
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void theSchedulerPageAddsAScheduleWithItsWeeklyAlarm() {
        openTutorial();
        View page = goTo(SchedulerTutorialFragment.class).getView();

        // The switch stores schedulerEnabled and reveals the time layout that addMondaySchedule
        // fills in.
        page.findViewById(R.id.switch1).performClick();
        assertTrue(settings.getBoolean(context, "schedulerEnabled"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.setTimeforScanLayout).getVisibility());

        addMondaySchedule(page, 21, 30);
        // One schedule is stored, and the page's list shows one row to match.
        assertEquals(1, ScheduledItemController.getInstance().getItems(1).size());
        RecyclerView list = page.findViewById(R.id.tutorial_scanner_scheduler_3_scheduled_items_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        List<ShadowAlarmManager.ScheduledAlarm> scans = new ArrayList<>();
        // Only alarms whose PendingIntent targets EngineScannerReceiver are counted, so any other
        // alarm the app sets is ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(EngineScannerReceiver.class.getName())) {
                scans.add(alarm);
            }
        }
        // one weekly alarm, on Monday at 21:30
        assertEquals(1, scans.size());
        // A weekly repeat is seven days, 7 × 86,400,000 = 604,800,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, scans.get(0).getIntervalMs());
        // The trigger time is read in the default time zone, the same one the page's Monday and
        // 21:30 are set in.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(scans.get(0).getTriggerAtMs());
        assertEquals(Calendar.MONDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(21, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));

        // the same schedule again is refused
        addMondaySchedule(page, 21, 30);
        assertEquals(1, ScheduledItemController.getInstance().getItems(1).size());
        TextView snackbar = tutorial.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(context.getString(R.string.schedule_already_exists), snackbar.getText().toString());
    }

    @Test
    public void aSchedulerPageLeftBeforeItsListLoadsDropsTheList() {
        openTutorial();
        // Holding the controller's monitor holds back the page's list loads. The page is therefore
        // dropped and removed before any load can post its result.
        synchronized (ScheduledItemController.getInstance()) { // the list loads wait for this
            goTo(SchedulerTutorialFragment.class);
            next();
            // Two pages past the scheduler, the pager has destroyed the scheduler page's view
            // while its load is still waiting.
            next(); // the pager drops the scheduler page
            // A hosted Tutorial_ScannerScheduler_Frag_3 is added and removed again while the lock
            // is still held.
            Fragment page = host(new Tutorial_ScannerScheduler_Frag_3());
            tutorial.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        // The waiting loads run only after the lock is released. settle gives them time to finish
        // and post to the main thread.
        settle();
        // The late results must not bring back the layout of either removed page.
        assertEquals(null, tutorial.findViewById(R.id.tutorial_scanner_scheduler3));
    }

    /** Fills the scheduler form as a user does (time picker, Monday) and taps Add. */
    private void addMondaySchedule(View page, int hour, int minute) {
        // Tapping the time field opens a TimePickerDialog, which is fetched as the latest dialog.
        page.findViewById(R.id.schedule_event_layout_time_et).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on a 24-hour clock, so 21 means 9 pm.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.findViewById(R.id.schedule_event_layout_monday_tb).performClick();
        page.findViewById(R.id.schedule_event_layout_add_button).performClick();
        // The list reloads in the background after Add, so settle runs before callers count its
        // rows.
        settle();
    }

    @Test
    public void theSafeBrowsingPageStoresEachOfItsTwoSwitches() {
        openTutorial();
        View page = goTo(Tutorial_SafeBrowsing_Frag_4.class).getView();

        // Each switch writes only its own key. After the first tap safebrowsing is true and
        // antiphishing is still false, and the third tap turns safebrowsing off alone.
        rowSwitch(page, R.id.include_safebrowsing_switch).performClick();
        assertTrue(settings.getBoolean(context, "safebrowsing"));
        assertFalse(settings.getBoolean(context, "antiphishing"));
        rowSwitch(page, R.id.include_antiphishing_switch).performClick();
        assertTrue(settings.getBoolean(context, "antiphishing"));
        rowSwitch(page, R.id.include_safebrowsing_switch).performClick();
        assertFalse(settings.getBoolean(context, "safebrowsing"));
    }

    @Test
    public void theDeviceAdminPageTurnsOnRemoteWipeAndLockOnceAdminIsGranted() {
        openTutorial();
        View page = goTo(DeviceAdminTutorialFragment.class).getView();
        SwitchCompat admin = rowSwitch(page, R.id.include_adm_switch);
        // Before admin is granted the remote rows are INVISIBLE, not GONE, and the test checks
        // exactly that.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.include_remote_wipe).getVisibility());

        // refused: the switch goes back off and the remote options stay hidden
        admin.performClick();
        // nextAdminRequest checks the started intent and also consumes it, so the second tap's
        // request is the next one found.
        shadowOf(tutorial).receiveResult(nextAdminRequest(), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(admin.isChecked());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.include_remote_lock).getVisibility());
        assertFalse(StaticUtils.getRemoteWipe(context));

        // granted
        admin.performClick();
        Intent request = nextAdminRequest();
        // Admin is made active on the shadow before the OK result is delivered, as it would be
        // once the system dialog returned.
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, AdminReceiver.class));
        shadowOf(tutorial).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.include_remote_wipe).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.include_remote_lock).getVisibility());
        assertTrue(StaticUtils.getRemoteWipe(context));
        assertTrue(StaticUtils.getRemoteLock(context));
        // Granting admin turns on remote wipe and remote lock and also stores deviceAdmin.
        assertTrue(settings.getBoolean(context, "deviceAdmin"));
    }

    @Test
    public void thePhotoTakingSwitchStoresAndReportsItsSetting() throws Exception {
        // The report of the feature change is sent with the stored account, so it has to be in
        // place before the page acts.
        signedInAtTheStandIn();
        openTutorial();
        View page = goTo(PhotoTakingTutorialFragment.class).getView();
        // The second description is shown only while photo taking is off, and it is hidden after
        // the switch is turned on.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tutorial_phototaking_1_frag_description2).getVisibility());

        rowSwitch(page, R.id.include_photo_taking).performClick();
        assertTrue(StaticUtils.isPhotoTakingEnabled(context));
        assertEquals(View.GONE, page.findViewById(R.id.tutorial_phototaking_1_frag_description2).getVisibility());
        // reportedFeature waits for a request that carries photo_taking and reads its value,
        // expected here to be true.
        assertEquals(Boolean.TRUE, reportedFeature("photo_taking"));
    }

    @Test
    public void theMicCaptureSwitchStoresAndReportsItsSetting() throws Exception {
        signedInAtTheStandIn();
        // Mic capture starts enabled, so the single tap turns it off. This page reuses the
        // include_photo_taking row for its switch.
        MicCaptureController.getInstance().setEnabled(context, true);
        openTutorial();
        View page = goTo(TutorialMicCaptureFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.mic_capture_msg_after_disabled).getVisibility());

        rowSwitch(page, R.id.include_photo_taking).performClick();
        assertFalse(MicCaptureController.getInstance().isEnabled(context));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mic_capture_msg_after_disabled).getVisibility());
        assertEquals(Boolean.FALSE, reportedFeature("mic_capture"));
    }

    @Test
    public void theSimProtectionPageStoresItsSwitchAndMessageAndOpensTheRecipients() {
        // This page is offered only below Android 10, so the tutorial is opened as Android 9.
        openTutorialBelowAndroid10();
        View page = goTo(TutorialSimProtectionFragment.class).getView();

        page.findViewById(R.id.switch_btn).performClick();
        assertTrue(settings.getBoolean(context, "simprotection"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sim_protection_notification_message).getVisibility());

        // a blank message is not stored: the default text comes back
        EditText message = page.findViewById(R.id.editTextCustomizeNotMessage);
        // A message of blanks is refused: no simprotectionalert is stored, the field goes back to
        // the default text, and the not-updated toast is shown.
        message.setText("   ");
        page.findViewById(R.id.btn_editNotification).performClick();
        assertEquals(null, settings.get(context, "simprotectionalert"));
        assertEquals(context.getString(R.string.sim_protection_default_notific_msg), message.getText().toString());
        assertEquals(context.getString(R.string.sim_protection_edit_notification_toast_message_not_updated), ShadowToast.getTextOfLatestToast());

        message.setText("  Call me at home ");
        page.findViewById(R.id.btn_editNotification).performClick();
        // The message is stored trimmed: "  Call me at home " becomes "Call me at home".
        assertEquals("Call me at home", settings.get(context, "simprotectionalert"));
        assertEquals(context.getString(R.string.sim_protection_edit_notification_toast), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_changeRecipientList).performClick();
        Intent recipients = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(SimProtectionActivityNew.class.getName(), recipients.getComponent().getClassName());
        // The recipients screen is opened with is_from_tutorial set to true.
        assertTrue(recipients.getBooleanExtra("is_from_tutorial", false));
        // Building SimProtectionActivityNew from that same intent shows its recipients fragment
        // and the message stored a moment ago.
        SimProtectionActivityNew screen = Robolectric.buildActivity(SimProtectionActivityNew.class, recipients).setup().get();
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.sim_protection_recipients_container) != null);
        assertEquals("Call me at home", ((EditText) screen.findViewById(R.id.editTextCustomizeNotMessage)).getText().toString());
    }

    @Test
    public void theSimProtectionPageOpensWithTheMessageEditorWhenProtectionIsOn() {
        // The flag is stored before the tutorial opens, so each page reads it when its view is
        // created.
        settings.putBoolean(context, "simprotection", true);
        openTutorialBelowAndroid10();
        // Both the tutorial's own page and a directly hosted Tutorial_Sim_Protection_Frag_2 must
        // show the same enabled state.
        for (Fragment page : Arrays.asList(goTo(TutorialSimProtectionFragment.class), host(new Tutorial_Sim_Protection_Frag_2()))) {
            View view = page.getView();
            assertTrue(((SwitchCompat) view.findViewById(R.id.switch_btn)).isChecked());
            assertEquals(View.VISIBLE, view.findViewById(R.id.sim_protection_notification_message).getVisibility());
            assertEquals(context.getString(R.string.sim_protection_msg_after_enabled),
                    ((TextView) view.findViewById(R.id.sim_protection_disable_question)).getText().toString());
        }
    }

    @Test
    public void theWebcamPageKeepsAnActiveAdminAndTheStoredBlockAndFollowsAdminRemoval() {
        DevicePolicyManager policies = context.getSystemService(DevicePolicyManager.class);
        ComponentName adminReceiver = new ComponentName(context, AdminReceiver.class);
        shadowOf(policies).setActiveAdmin(adminReceiver);
        // Active admin and a stored block are both set before opening, so the pages start from
        // that state.
        settings.putBoolean(context, "block_cam_enabled_key", true);
        openTutorialBelowAndroid10();
        List<Fragment> pages = Arrays.asList(goTo(TutorialWebcamBlockerFragment.class), host(new Tutorial_Webcam_Blocker_Frag_2()));

        // admin is already granted: no new request, and the webcam row shows the stored block
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());
        for (Fragment page : pages) {
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.include_webcam_blocker).getVisibility());
            assertTrue(rowSwitch(page.getView(), R.id.include_webcam_blocker).isChecked());
        }
        // The stored block was applied: the policy manager reports the camera as disabled.
        assertTrue(policies.getCameraDisabled(adminReceiver));

        // admin removed in the system settings: back on the page, both switches are off
        policies.removeActiveAdmin(adminReceiver);
        // Pausing and resuming stands for the user coming back from the system settings, and the
        // pages then read the admin state again.
        controller.pause().resume();
        idle();
        for (Fragment page : pages) {
            assertFalse(rowSwitch(page.getView(), R.id.include_adm_switch).isChecked());
            assertFalse(rowSwitch(page.getView(), R.id.include_webcam_blocker).isChecked());
        }
    }

    @Test
    public void theWebcamPageBlocksTheCameraOnceAdminIsGranted() {
        openTutorialBelowAndroid10();
        View page = goTo(TutorialWebcamBlockerFragment.class).getView();
        DevicePolicyManager policies = context.getSystemService(DevicePolicyManager.class);
        ComponentName adminReceiver = new ComponentName(context, AdminReceiver.class);
        // The webcam row stays GONE until admin is granted.
        assertEquals(View.GONE, page.findViewById(R.id.include_webcam_blocker).getVisibility());

        rowSwitch(page, R.id.include_adm_switch).performClick();
        Intent request = nextAdminRequest();
        shadowOf(policies).setActiveAdmin(adminReceiver);
        shadowOf(tutorial).receiveResult(request, Activity.RESULT_OK, null);
        idle();

        assertEquals(View.VISIBLE, page.findViewById(R.id.include_webcam_blocker).getVisibility());
        assertTrue(rowSwitch(page, R.id.include_webcam_blocker).isChecked());
        assertTrue(policies.getCameraDisabled(adminReceiver));
        // Granting admin ticks the webcam switch, disables the camera and stores
        // block_cam_enabled_key.
        assertTrue(settings.getBoolean(context, "block_cam_enabled_key"));
    }

    @Test
    public void theEndPageMarksTheTutorialDoneAndOpensCreatePinOrTheDashboard() {
        openTutorial();
        goTo(TutorialEndFragment.class);
        tutorial.findViewById(R.id.tutorial_finish_ready_btn).performClick();
        assertTrue(settings.getBoolean(context, "tutorialCompleted"));
        // Without pinCreated, the finish button opens CreatePinActivity and closes the tutorial.
        assertEquals(CreatePinActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        settings.putBoolean(context, "pinCreated", true);
        // A fresh tutorial is opened so the stored pinCreated is read, and it replaces the
        // finished activity in the field.
        openTutorial();
        goTo(TutorialEndFragment.class);
        tutorial.findViewById(R.id.tutorial_finish_ready_btn).performClick();
        Intent dashboard = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard is brought to the front with FLAG_ACTIVITY_REORDER_TO_FRONT.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(tutorial.isFinishing());
    }

    private void openTutorial() {
        // setup runs create, start, resume and visible. idle then lets the pager post its first
        // page.
        tutorial = Robolectric.buildActivity(TutorialMainActivity.class).setup().get();
        idle();
    }

    /**
     * The host offers the SIM protection and webcam pages only below Android 10, as the drawer does,
     * and decides so once, in onCreate. Only the sdk 35 runtime is available here, so the version
     * that onCreate reads is set to Android 9 for onCreate alone; the pages then run as on any device.
     */
    private void openTutorialBelowAndroid10() {
        // The lifecycle is driven step by step, so the lowered version can cover create alone.
        controller = Robolectric.buildActivity(TutorialMainActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        // Android 9 is P, or 28. Only onCreate runs under that value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            controller.create();
        } finally {
            // The real version is back before start, so later stages and the pages read the
            // runtime's value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        tutorial = controller.start().postCreate(null).resume().visible().get();
        idle();
    }

    /** Shows a page that the tutorial does not list over the pager, as the pager shows its own. */
    private <T extends Fragment> T host(T page) {
        // android.R.id.content is the activity's root, so the page sits over the pager. commitNow
        // makes its view exist as soon as this returns.
        tutorial.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** Taps Next until a page of the given class is shown. */
    private <T extends Fragment> T goTo(Class<T> type) {
        while (!type.isInstance(shownPage())) {
            // The page index must grow with each tap. A class that is not in the tutorial fails
            // the assertion instead of looping forever on the last page.
            int before = pager().getCurrentItem();
            next();
            assertTrue(type.getSimpleName() + " is not in the tutorial", pager().getCurrentItem() > before);
        }
        return type.cast(shownPage());
    }

    private void next() {
        // idle after the tap lets the page change and its visibility hint settle before the next
        // check.
        tutorial.findViewById(R.id.tutorial_next_btn).performClick();
        idle();
    }

    /** The page the user sees: the pager tells only that page it is visible. */
    private Fragment shownPage() {
        // If more than one fragment reports itself visible, the first one in the manager's list is
        // returned.
        for (Fragment page : tutorial.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    private ViewPager pager() {
        return tutorial.findViewById(R.id.tutorial_pager);
    }

    private static SwitchCompat rowSwitch(View page, int row) {
        // This is the same row pattern as on the other screens: the switch_btn inside the given
        // row.
        return page.findViewById(row).findViewById(R.id.switch_btn);
    }

    private Intent nextAdminRequest() {
        // Reads the next started activity and checks that it asks for admin for AdminReceiver.
        // Reading it consumes it.
        Intent request = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(context, AdminReceiver.class), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        return request;
    }

    /** The account a licence association leaves behind, which the feature reports are sent with. */
    private void signedInAtTheStandIn() throws Exception {
        // The StandIn reset comes first, and then the login and reg_password settings are stored.
        StandIn.startClean();
        settings.put(context, "login", "user@example.com");
        settings.put(context, "reg_password", "secret");
    }

    /** The value the app reported to the server for a feature, once it did. */
    private static Boolean reportedFeature(String feature) throws Exception {
        // Await.request waits for a request to the anti-theft details path whose info carries the
        // feature, then reads that feature's value from it.
        return info(Await.request("/device/set_anti_theft_details", request -> info(request).has(feature))).getBoolean(feature);
    }

    /** The feature states an anti-theft details request sends. */
    private static JSONObject info(JSONObject request) throws Exception {
        // The form's data field holds JSON as text, so it is parsed again to reach info.
        return new JSONObject(request.getJSONObject("form").getString("data")).getJSONObject("info");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the page's background list reload finish and post its result. */
    private static void settle() {
        // Twenty rounds of idle and a 20 ms sleep give background loads about 400 ms to post to
        // the main thread, and each idle runs whatever they posted.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into an AssertionError, so the test fails instead of
                // carrying on with a partial wait.
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted during the last sleep.
        idle();
    }
}
