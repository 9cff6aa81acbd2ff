/*
 * Exercises the SIM protection screen: the recipient list with its add and edit dialog, the
 * protection switch that depends on SIM state, and the request sent to the server when protection
 * turns on. Recipients load on a background thread, so awaitRows polls the list adapter before
 * each check, and fill idles the main looper after each dialog submit. The controller singleton is
 * read directly to confirm what each screen action stored. One test builds a load task itself and
 * clears its weak reference, so its result arrives after the list is gone.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.controller.SimProtectionController;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.SimProtectionRecipientItem;
import com.belvator.security.suite.utils.StaticUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimProtectionActivityNewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same controller instance backs the screen, so its stored recipients can be compared with
     * the rows.
     */
    private final SimProtectionController recipients = SimProtectionController.getInstance();

    @Before
    public void signIn() throws Exception {
        Fixtures.signIn();
    }

    @Test
    public void recipientsAreAddedEditedRefusedWhenRepeatedAndDeleted() throws Exception {
        SimProtectionActivityNew screen = Robolectric.buildActivity(SimProtectionActivityNew.class).setup().get();
        ListView list = awaitRows(screen, 0);
        // With an empty store, the "no recipients" text is shown in place of rows.
        assertTrue(screen.findViewById(R.id.text_view_no_recipients).isShown());

        Dialog dialog = openRecipientDialog(screen, -1);
        // An invalid address keeps the dialog open, so nothing is saved.
        fill(dialog, "Anna", "not an address");
        assertTrue(dialog.isShowing());
        fill(dialog, "Anna", "anna@example.com");
        assertFalse(dialog.isShowing());
        awaitRows(screen, 1);

        dialog = openRecipientDialog(screen, -1);
        // A repeated address is refused even under a new name; a toast says so and the dialog
        // stays up until it is cancelled.
        fill(dialog, "Anna again", "anna@example.com");
        assertEquals(context.getString(R.string.sim_protection_recipient_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel_popup_recipient).performClick();

        dialog = openRecipientDialog(screen, -1);
        // Switching to phone number changes the type stored for the recipient entered next.
        dialog.findViewById(R.id.radiobtnPhoneNumber).performClick();
        fill(dialog, "Bruno", "+39 333 1234567");
        awaitRows(screen, 2);
        // Recipients are stored with a type, so each type query returns only its own addresses.
        assertEquals(List.of("anna@example.com"), recipients.getRecipientsByType(SimProtectionController.EMAIL_TYPE));
        assertEquals(List.of("+39 333 1234567"), recipients.getRecipientsByType(SimProtectionController.PHONE_TYPE));

        // phone numbers are listed first; a row opens its recipient for editing
        dialog = openRecipientDialog(screen, 0);
        assertEquals("Bruno", ((EditText) dialog.findViewById(R.id.textEditTextSimProtectionRecipientName)).getText().toString());
        // Editing changes the name and number of the same recipient, so the list still has two
        // rows.
        fill(dialog, "Bruno Rossi", "+39 333 7654321");
        list = awaitRows(screen, 2);
        assertEquals("Bruno Rossi", ((TextView) list.getChildAt(0).findViewById(R.id.txv_recipientName)).getText().toString());
        assertEquals(List.of("+39 333 7654321"), recipients.getRecipientsByType(SimProtectionController.PHONE_TYPE));

        // Row 0 is the phone recipient, since phone numbers are listed first; deleting it leaves
        // only the e-mail recipient.
        list.getChildAt(0).findViewById(R.id.imgView_deleteRecipient).performClick();
        list = awaitRows(screen, 1);
        assertEquals(List.of(), recipients.getRecipientsByType(SimProtectionController.PHONE_TYPE));
        list.getChildAt(0).findViewById(R.id.imgView_deleteRecipient).performClick();
        assertEquals(0, recipients.getAllSimRecipients().size());
        assertTrue(screen.findViewById(R.id.text_view_no_recipients).isShown());
    }

    @Test
    public void withProtectionOnTheRecipientsAndMessageGoToTheServer() throws Exception {
        for (String address : new String[]{"anna@example.com", "carla@example.com", "+39 333 1234567"}) {
            SimProtectionRecipientItem recipient = new SimProtectionRecipientItem();
            recipient.setRecipientName("someone");
            recipient.setRecipientPhoneOrMail(address);
            // Any address containing @ is stored as e-mail; here that gives two e-mail recipients
            // and one phone recipient.
            recipient.setRecipientType(address.contains("@") ? SimProtectionController.EMAIL_TYPE : SimProtectionController.PHONE_TYPE);
            recipients.addSimProtectItem(recipient);
        }
        SimProtectionActivityNew screen = Robolectric.buildActivity(SimProtectionActivityNew.class).setup().get();
        SwitchCompat protection = screen.findViewById(R.id.include_sim_protection_switch).findViewById(R.id.switch_btn);

        // without a SIM card it stays off
        protection.performClick();
        // With no READ_PHONE_STATE grant and no ready SIM, the switch is put back to off.
        assertFalse(protection.isChecked());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        EditText message = screen.findViewById(R.id.editTextCustomizeNotMessage);
        // The saved message has its leading and trailing spaces trimmed.
        message.setText("  This phone was stolen  ");
        screen.findViewById(R.id.btn_editNotification).performClick();
        assertEquals("This phone was stolen", ApplicationSettings.getInstance().get(context, "simprotectionalert"));

        protection.performClick();
        assertTrue(protection.isChecked());
        assertTrue(ApplicationSettings.getInstance().getBoolean(context, "simprotection"));
        // The request to /device/sim_protection is read back as JSON. Only the two e-mail
        // recipients appear, joined by a semicolon in stored order, and the phone number is left
        // out.
        JSONObject sent = Await.form("/device/sim_protection", "anna@example.com");
        assertEquals("anna@example.com;carla@example.com", sent.getString("additional_emails"));
        assertEquals("This phone was stolen", sent.getString("custom_msg"));
        // The email field carries the account's own address, not a recipient.
        assertEquals("owner@example.com", sent.getString("email"));
    }

    @Test
    public void aRecipientLoadEndingAfterTheListWasCollectedIsDropped() throws Exception {
        SimProtectionActivityNew screen = Robolectric.buildActivity(SimProtectionActivityNew.class).setup().get();
        // The task is given the recipient fragment held in its container, the one the screen
        // created.
        SimProtectionAddRecipientFragment.GetAllRecipientsAsyncTask load = new SimProtectionAddRecipientFragment.GetAllRecipientsAsyncTask(
                (SimProtectionAddRecipientFragment) screen.getSupportFragmentManager().findFragmentById(R.id.sim_protection_recipients_container));
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        load.updateViewWeakReference.clear(); // the list is collected before the result arrives
        // The test passes if the task reaches FINISHED without throwing, even though its view
        // reference was cleared.
        Await.until(() -> load.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void fromAndroid10ProtectionGoesOnThoughTheImeiAndNumberAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // as on Android 10 and later, where the IMEI (and from 11 the number) are refused to the app
        shadowOf(telephony).setReadPhoneStatePermission(false);
        SimProtectionActivityNew screen = Robolectric.buildActivity(SimProtectionActivityNew.class).setup().get();
        SwitchCompat protection = screen.findViewById(R.id.include_sim_protection_switch).findViewById(R.id.switch_btn);

        protection.performClick();
        assertTrue(protection.isChecked());
        // With the IMEI refused, the device id helper still returns an id, one that starts with
        // the ANDROID111 prefix.
        assertTrue(StaticUtils.getDeviceOldID2(context).startsWith("ANDROID111"));
    }

    /** Add (position -1) or the row at position: the recipient dialog it opens. */
    private static Dialog openRecipientDialog(SimProtectionActivityNew screen, int position) {
        // Any negative position means the Add button; otherwise the row at that position is
        // clicked through the shadow ListView.
        if (position < 0) {
            screen.findViewById(R.id.sim_protection_add_recipient_btn).performClick();
        } else {
            shadowOf((ListView) screen.findViewById(R.id.listview_recipient)).performItemClick(position);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, String name, String address) {
        ((EditText) dialog.findViewById(R.id.textEditTextSimProtectionRecipientName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTexSimProtectionEmailOrNumber)).setText(address);
        dialog.findViewById(R.id.btn_add_recipient).performClick();
        // Idles the looper so that the add button's result, such as closing the dialog or saving,
        // is handled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recipient list once it was loaded (on a background thread) with count rows. */
    private static ListView awaitRows(SimProtectionActivityNew screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.listview_recipient);
        // Waits for an adapter with count rows; when rows are expected, an INVISIBLE list keeps
        // the wait going.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && !(list.getVisibility() == android.view.View.INVISIBLE && count > 0));
        assertEquals(count, list.getAdapter().getCount());
        // populateItems makes the ListView create its child views, so getChildAt returns real
        // rows.
        shadowOf(list).populateItems();
        return list;
    }
}
