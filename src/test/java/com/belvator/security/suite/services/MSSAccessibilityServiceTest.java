/*
 * Drives MSSAccessibilityService with window-state events to check the app lock. A package stored
 * in PackagePinStore with a PIN must start NewAppLockNotificationActivity when it comes to the
 * front, and the lock screen's dialog must accept only that PIN. Setup stores the package,
 * installs it with a label so the prompt can name it, and only then builds the service.
 * bringToFront feeds events straight into onAccessibilityEvent, lockScreenFor checks the started
 * intent and builds the activity from it, and typePin fills and submits the dialog. The static
 * appUnlocked flag on the service shows whether the last entry unlocked the app.
 */
package com.belvator.security.suite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.activities.NewAppLockNotificationActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.storage.PackagePinStore;
import model.AppLockItem;

@RunWith(RobolectricTestRunner.class)
public class MSSAccessibilityServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private MSSAccessibilityService service;

    /**
     * Runs before each test, so every test starts with the same locked package and PIN; the
     * package manager entry carries the label that the prompt formats into its description.
     */
    @Before
    public void lockTheBankApp() {
        AppLockItem bank = new AppLockItem();
        bank.setPackageName("com.example.bank");
        bank.setPincode("4321");
        PackagePinStore.getInstance().insert(bank);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.bank";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.bank";
        // The nonLocalizedLabel is the value the first test expects inside
        // applock_enter_pin_summary, so changing it means changing that assertion too.
        info.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(context.getPackageManager()).installPackage(info);
        // The service is set up last, after the store and the package manager already hold the
        // locked package.
        service = Robolectric.setupService(MSSAccessibilityService.class);
    }

    @Test
    public void aLockedAppInFrontAsksForItsPinUntilTheRightOneAndAgainAfterASwitch() {
        // A package that is not in the store must start nothing, which the null check on the next
        // line proves.
        bringToFront("com.example.mail");
        assertNull(shadowOf(context).getNextStartedActivity());

        NewAppLockNotificationActivity lockScreen = lockScreenFor("com.example.bank");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.applock_enter_pin_summary, "Bank"),
                ((TextView) dialog.findViewById(R.id.text_view_enter_pincode_description)).getText().toString());
        // A wrong PIN sets the error on the input layout and leaves the lock screen open, with
        // appUnlocked still false.
        typePin(dialog, "1111");
        assertEquals(context.getString(R.string.entered_incorrect_pincode),
                ((TextInputLayout) dialog.findViewById(R.id.text_input_application_locking_pin_code)).getError().toString());
        assertFalse(lockScreen.isFinishing());
        assertFalse(MSSAccessibilityService.appUnlocked);

        // The PIN is only checked when typePin clicks the activate button; the stored value
        // finishes the screen and sets appUnlocked.
        typePin(dialog, "4321");
        assertTrue(lockScreen.isFinishing());
        assertTrue(MSSAccessibilityService.appUnlocked);

        // the app stays open, the suite's own windows change nothing, another app locks it again
        bringToFront("com.example.bank");
        bringToFront(context.getPackageName());
        bringToFront("com.example.bank");
        assertNull(shadowOf(context).getNextStartedActivity());
        // Only a foreign package in between drops the unlock, so the next bank event must start
        // the lock screen again, which lockScreenFor asserts.
        bringToFront("com.example.mail");
        lockScreenFor("com.example.bank");
    }

    @Test
    public void cancelOnTheLockScreenSendsTheUserHome() {
        NewAppLockNotificationActivity lockScreen = lockScreenFor("com.example.bank");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_pin_code).performClick();

        // The home intent is started from the lock screen activity, so it is read from that
        // activity's shadow, not the application's.
        Intent home = shadowOf(lockScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lockScreen.isFinishing());
        assertFalse(MSSAccessibilityService.appUnlocked);
    }

    @Test
    public void cancelSendsTheUserHomeAlsoWhenTheLockedAppWasUninstalledWhileItsTaskRuns() {
        NewAppLockNotificationActivity lockScreen = lockScreenFor("com.example.bank");
        // A running task whose top activity still names the package, combined with deleting that
        // package, leaves a task the lock screen can see but a package it can no longer resolve;
        // cancel must still go home and finish.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.bank", "com.example.bank.Main");
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        shadowOf(context.getPackageManager()).deletePackage("com.example.bank");

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_pin_code).performClick();
        assertTrue(shadowOf(lockScreen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lockScreen.isFinishing());
    }

    /**
     * Requires the next started activity to be the lock screen carrying the package in the
     * "lockPackageName" extra, then builds and resumes the activity from that same intent, so the
     * activity sees exactly what the service sent.
     */
    private NewAppLockNotificationActivity lockScreenFor(String packageName) {
        bringToFront(packageName);
        // getNextStartedActivity removes the intent it returns, so a later null check only sees
        // starts made after this one.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(NewAppLockNotificationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(packageName, intent.getStringExtra("lockPackageName"));
        return Robolectric.buildActivity(NewAppLockNotificationActivity.class, intent).setup().get();
    }

    private void bringToFront(String packageName) {
        // Only the event type and the package name are set; that is all the service is given to
        // decide on a lock.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    /**
     * Fills the PIN field and clicks the activate button; nothing is checked until the click.
     */
    private static void typePin(Dialog dialog, String pin) {
        ((TextView) dialog.findViewById(R.id.edit_text_application_locking_pin_code)).setText(pin);
        dialog.findViewById(R.id.btn_activate_pin_code).performClick();
    }
}
