/*
 * Checks contacts backup from the settings screen. A manual backup reads the phone's contacts
 * provider, writes the contacts as vCards into a zip and uploads it with file type contacts. The
 * auto-backup checkbox toggles a setting and a daily alarm aimed at BackupScheduler, and firing
 * that alarm uploads the contacts too. PhoneContacts is registered under the contacts authority
 * only in the tests that need contacts; the test without it expects the no-contacts message.
 */
package com.belvator.security.suite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.R;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import app.contacts.BackupScheduler;

@RunWith(RobolectricTestRunner.class)
public class ContactsBackupActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The phone's contacts: two people, with a number and an e-mail address. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The caller's projection becomes the cursor's columns, and each row fills the first
            // three of them with a contact id, a MIME type and a value; the same rows come back
            // whatever the URI, selection or sort order.
            MatrixCursor rows = new MatrixCursor(projection);
            // Rows sharing an id describe one person: id 1 gets a name and a phone number, id 2 a
            // name and an e-mail address.
            rows.addRow(new Object[]{1, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Anna Bianchi"});
            rows.addRow(new Object[]{1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+39 333 1234567"});
            rows.addRow(new Object[]{2, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Bruno Rossi"});
            rows.addRow(new Object[]{2, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bruno@example.com"});
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created; the write methods below change
            // nothing and report no rows.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void signIn() throws Exception {
        Fixtures.signIn();
    }

    @Test
    public void backupNowZipsTheContactsAndUploadsThem() throws Exception {
        // The provider is set up under the contacts authority before the screen opens, so the
        // backup reads these rows.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContactsBackupActivity screen = openFromSettings();

        screen.findViewById(R.id.btn_backup_now).performClick();
        // The success summary is awaited in the backup dialog before the upload is inspected.
        assertEquals(context.getString(R.string.congrat_success_backup), Await.dialogText(R.id.bkp_dialog_summary));
        JSONObject upload = Await.request("/files/upload");
        assertEquals("contacts", upload.getJSONObject("form").getString("file_type"));
        JSONObject file = upload.getJSONArray("files").getJSONObject(0);
        assertTrue(file.getString("filename").endsWith(".zip"));
        // The stored entry is a path to the uploaded bytes, which are read back as a zip whose
        // first entry is contacts.vcf.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file.getString("stored")))) {
            assertEquals("contacts.vcf", zip.getNextEntry().getName());
            String vcards = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            // Each vCard must use CRLF line ends, with the name line directly followed by the
            // phone or e-mail line and then END:VCARD.
            assertTrue(vcards, vcards.contains("FN:Anna Bianchi\r\nTEL:+39 333 1234567\r\nEND:VCARD"));
            assertTrue(vcards, vcards.contains("FN:Bruno Rossi\r\nEMAIL:bruno@example.com\r\nEND:VCARD"));
        }
    }

    @Test
    public void withoutContactsItSaysSoAndTheAutoBackupBoxSetsAndCancelsItsAlarm() throws Exception {
        // No provider is set up here, so the backup finds no contacts.
        ContactsBackupActivity screen = openFromSettings();
        screen.findViewById(R.id.btn_backup_now).performClick();
        assertEquals(context.getString(R.string.no_bkp_contacts), Await.dialogText(R.id.bkp_dialog_summary));

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Checking the box saves contactBkpState as true and schedules one daily repeating alarm
        // aimed at BackupScheduler; unchecking clears the setting and cancels that alarm.
        screen.findViewById(R.id.checkbox_auto_contact_backup).performClick();
        assertTrue(ApplicationSettings.getInstance().getBoolean(context, "contactBkpState"));
        assertEquals(1, backupAlarms(alarms).size());
        assertEquals(AlarmManager.INTERVAL_DAY, backupAlarms(alarms).get(0).getIntervalMs());

        screen.findViewById(R.id.checkbox_auto_contact_backup).performClick();
        assertFalse(ApplicationSettings.getInstance().getBoolean(context, "contactBkpState"));
        assertEquals(0, backupAlarms(alarms).size());
    }

    @Test
    public void theAutoBackupAlarmUploadsTheContacts() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        openFromSettings().findViewById(R.id.checkbox_auto_contact_backup).performClick();
        // Checking the box alone uploads nothing; the upload only follows once the alarm's
        // PendingIntent is sent and the main looper is idled.
        assertNull(Await.lastForm("/files/upload"));

        backupAlarms(shadowOf(context.getSystemService(AlarmManager.class))).get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("contacts", Await.request("/files/upload").getJSONObject("form").getString("file_type"));
    }

    /**
     * Keeps only the alarms whose saved intent names BackupScheduler as its component class, so
     * other alarms do not change the counts; intents with no component are skipped.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> backupAlarms(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> backups = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && BackupScheduler.class.getName().equals(intent.getComponent().getClassName())) {
                backups.add(alarm);
            }
        }
        return backups;
    }

    /**
     * Opens the backup screen as a user does, through the settings row, and builds it from the
     * intent settings started.
     */
    private static ContactsBackupActivity openFromSettings() {
        SettingsActivityNew settings = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        settings.findViewById(R.id.txv_settings_contacts_backup).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(ContactsBackupActivity.class, intent).setup().get();
    }
}
