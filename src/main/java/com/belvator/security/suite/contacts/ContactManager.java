/*
 * Builds the contacts backup archive on the device. createContactBackupFile clears the backup
 * folder, has writeVCardFile turn the contacts provider's name, phone and e-mail rows into vCard
 * 3.0 text, and zips that file with zip. It then deletes the plain vCard, so only the zip stays.
 * The first value of the returned ContactOpRS is 1 with the zip's name and path on success. It is
 * -1 when no contacts were found, -2 when the folder or contacts could not be used, and 0 when
 * zipping failed. The class keeps no per-call state, so the one lazily created instance can be
 * shared.
 */
package com.belvator.security.suite.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belvator.security.suite.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the phone's contacts (names, numbers, e-mail addresses) as a vCard file and zips it for
 * the contacts backup upload.
 */
public class ContactManager {
    /**
     * Also becomes the entry name inside the zip, because zip names the entry after the source
     * file.
     */
    private static final String VCF_NAME = "contacts.vcf";

    private static ContactManager instance;

    private final Logger logger = Logger.withTag("(MSS)" + ContactManager.class.getSimpleName());

    private ContactManager() {
    }

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * Reads the contacts, writes them to contacts.vcf and zips that into
     * contacts_backup_<time>.zip in the app's files folder, in place of the previous backup.
     */
    public ContactOpRS createContactBackupFile(Context context) {
        File backupDir = new File(context.getFilesDir(), "contacts_backup");
        // A folder that cannot be created gives code -2 before anything is read.
        if (!backupDir.isDirectory() && !backupDir.mkdirs()) {
            return new ContactOpRS(-2, null, null);
        }
        // Only the newest backup is kept on the device.
        File[] oldFiles = backupDir.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
        File vcfFile = new File(backupDir, VCF_NAME);

        int contactCount;
        try {
            // Any failure while reading or writing, such as a SecurityException from the provider
            // when contacts may not be read, gives code -2.
            contactCount = writeVCardFile(context, vcfFile);
        } catch (Exception e) {
            logger.withCause(e).log("contacts not read");
            return new ContactOpRS(-2, null, null);
        }
        // An empty result leaves the folder empty and gives -1 rather than an empty archive.
        if (contactCount == 0) {
            vcfFile.delete();
            return new ContactOpRS(-1, null, null);
        }

        // Locale.US keeps the timestamp in ASCII digits, giving a name of the form
        // contacts_backup_ plus 8 digits, an underscore, 6 digits and .zip.
        String zipName = "contacts_backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
        File zipFile = new File(backupDir, zipName);
        try {
            zip(vcfFile, zipFile);
        } catch (IOException e) {
            logger.withCause(e).log("contacts not zipped");
            zipFile.delete();
            return new ContactOpRS(0, null, null);
        } finally {
            // Runs on both outcomes, so the unzipped vCard never stays behind; a partly written
            // zip is removed above and gives code 0.
            vcfFile.delete();
        }
        return new ContactOpRS(1, zipName, zipFile.getAbsolutePath());
    }

    /**
     * One vCard per contact, from the name, phone and e-mail rows ordered by contact. Returns the
     * number of contacts written; 0 when the contacts provider gives nothing.
     */
    private int writeVCardFile(Context context, File vcfFile) throws IOException {
        // The three columns are read by position below: 0 is the contact id, 1 the row kind, 2 the
        // value.
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        String selection = ContactsContract.Data.MIMETYPE + " IN (?,?,?)";
        String[] selectionArgs = {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        // Sorting by contact id keeps all rows of one contact adjacent, which the card grouping
        // below depends on.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, ContactsContract.Data.CONTACT_ID + " ASC");
        if (cursor == null) {
            return 0;
        }

        int contactCount = 0;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(vcfFile), StandardCharsets.UTF_8)) {
            // -1 means no card is open yet, so the first row opens a card without closing one.
            long currentContact = -1;
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                String mimeType = cursor.getString(1);
                String value = cursor.getString(2);
                // A new id closes the previous card and opens another. For example, rows (7,
                // name), (7, phone), (9, e-mail) give two cards and a count of 2.
                if (contactId != currentContact) {
                    if (currentContact != -1) {
                        writer.write("END:VCARD\r\n");
                    }
                    writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\n");
                    currentContact = contactId;
                    contactCount++;
                }
                // A row without a value adds no field, but its contact was already opened and
                // counted.
                if (value == null) {
                    continue;
                }
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    writer.write("FN:" + value + "\r\n");
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    writer.write("TEL:" + value + "\r\n");
                } else {
                    writer.write("EMAIL:" + value + "\r\n");
                }
            }
            // Closes the last card, which no following id would otherwise close.
            if (currentContact != -1) {
                writer.write("END:VCARD\r\n");
            }
        } finally {
            // The cursor is closed even when writing fails; the writer is closed by the
            // try-with-resources.
            cursor.close();
        }
        return contactCount;
    }

    /**
     * Copies the source into one zip entry in 8 KB chunks; closing the ZipOutputStream finishes
     * the archive.
     */
    private void zip(File source, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             FileInputStream in = new FileInputStream(source)) {
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        }
    }
}
