/*
 * Robolectric tests for the app-locking screen. Setup associates a licence and installs two user
 * apps and one system app. It also makes paused AsyncTasks run on the calling thread, so idling
 * the main looper finishes a load. The tests lock and then unlock an app through its row switch
 * and PIN dialog, checking PackagePinStore and the activity log. Other tests cover the dialog
 * shown when the accessibility service is off, and show that a load whose activity reference was
 * cleared still reaches FINISHED.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.ActivityLogController;
import com.belvator.security.suite.entities.ActivityLogItem;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.storage.PackagePinStore;
import model.AppLockItem;

@RunWith(RobolectricTestRunner.class)
public class NewApplicationLockingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seedASuccessfulLicenceAssociationAndApps() {
        Fixtures.associate();
        Fixtures.install("com.example.mail", "Mail", 0, null);
        Fixtures.install("com.example.bank", "bank", 0, null);
        // Clock carries FLAG_SYSTEM and is expected to be absent, since the list shows only bank
        // and Mail.
        Fixtures.install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, null);
        // Runnable::run executes task work on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void lockingAnAppAsksForItsPinAndUnlockingRemovesIt() {
        // Only this test enables the service; without it the screen raises the dialog checked in
        // the next test.
        Fixtures.enableAccessibilityService(context);
        AppLockItem mail = new AppLockItem();
        mail.setPackageName("com.example.mail");
        mail.setPincode("0000");
        // A PIN stored for Mail before the screen opens means its row starts checked.
        PackagePinStore.getInstance().insert(mail);

        ListView list = open().findViewById(R.id.list_view_app_Locked);
        // The expected order puts "bank" before "Mail", which a case-sensitive sort would reverse.
        assertEquals(Arrays.asList("bank", "Mail"), labels(list));
        assertFalse(lockSwitch(list, 0).isChecked());
        assertTrue(lockSwitch(list, 1).isChecked());

        lockSwitch(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView pin = dialog.findViewById(R.id.edit_text_application_locking_pin_code);
        // Three digits is below the four-to-six range, so the layout shows an error and no PIN is
        // stored.
        pin.setText("123");
        dialog.findViewById(R.id.btn_activate_pin_code).performClick();
        assertEquals(context.getString(R.string.enter_between_4and6_digits),
                ((TextInputLayout) dialog.findViewById(R.id.text_input_application_locking_pin_code)).getError().toString());
        assertFalse(PackagePinStore.getInstance().exists("com.example.bank"));

        // Four digits is accepted; after idling, the dialog is closed and the PIN is stored for
        // bank.
        pin.setText("4321");
        dialog.findViewById(R.id.btn_activate_pin_code).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("4321", PackagePinStore.getInstance().getPincode("com.example.bank"));
        assertTrue(lockSwitch(list, 0).isChecked());

        // Clicking a checked switch unlocks without a dialog and removes the stored PIN.
        lockSwitch(list, 0).performClick();
        idle();
        assertFalse(PackagePinStore.getInstance().exists("com.example.bank"));
        assertFalse(lockSwitch(list, 0).isChecked());
        List<String> log = new ArrayList<>();
        for (ActivityLogItem item : ActivityLogController.getInstance().getAllActivityLogs()) {
            log.add(item.get_description());
        }
        // Passing the log as the message shows the actual entries if the check fails.
        assertTrue(log.toString(), log.containsAll(Arrays.asList("App bank was locked", "App bank was unlocked")));
    }

    @Test
    public void withTheAccessibilityServiceOffTheScreenSaysSoAndCancelLeavesForTheDashboard() {
        NewApplicationLockingActivity screen = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pls_enable_acc_service),
                ((TextView) dialog.findViewById(R.id.generic_popup_text)).getText().toString());

        // Cancel starts DashboardActivity and finishes this screen.
        dialog.findViewById(R.id.btn_cancel).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLoadEndingAfterTheScreenWasCollectedIsDropped() {
        NewApplicationLockingActivity.AppLoadTask load = new NewApplicationLockingActivity.AppLoadTask(open(), context.getPackageName());
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Clearing the reference after the task starts but before idle means the result step finds
        // no activity; the test passes if the task still finishes without throwing.
        load.activityRef.clear(); // the screen is collected before the result arrives
        idle();
        assertEquals(AsyncTask.Status.FINISHED, load.getStatus());
    }

    /**
     * Builds, starts and idles the screen, so the first app load and any startup dialog are done
     * before it returns.
     */
    private NewApplicationLockingActivity open() {
        NewApplicationLockingActivity screen = Robolectric.buildActivity(NewApplicationLockingActivity.class).setup().get();
        idle();
        return screen;
    }

    private static SwitchCompat lockSwitch(ListView list, int row) {
        // Reads laid-out children, so the index is the visible position: 0 is bank and 1 is Mail.
        return list.getChildAt(row).findViewById(R.id.switch_applock);
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_applock_label)).getText().toString());
        }
        return labels;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
