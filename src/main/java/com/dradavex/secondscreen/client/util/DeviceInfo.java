/*
 * Supplies a device identifier that is cached in a static field after the first call. It uses the
 * platform's secure ANDROID_ID unless that equals one fixed value. In that case it falls back to a
 * random UUID stored in a file in the app's files directory, created when first needed and read
 * back on later cold starts. File errors are rethrown as unchecked exceptions.
 */
package com.dradavex.secondscreen.client.util;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class DeviceInfo {

    /**
     * Shared by all callers without locking. Once set, it is returned without any further lookup.
     */
    private static String sID = null;

    private static final String INSTALLATION = "INSTALLATION";

    private DeviceInfo() {

    }

    /**
     * Returns a unique id for the device, possibly generating a new ID.
     *
     * @param context Required context for various configuration bits.
     */
    public static String getDeviceId(Context context) {
        if (sID == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id also passes this check and leaves the cache empty, so the next call looks
            // it up again.
            if (!("9774d56d682e549c".equals(id))) {
                sID = id;
            } else {
                File installation = new File(context.getFilesDir(), INSTALLATION);
                try {
                    if (!installation.exists()) {
                        writeInstallationFile(installation);
                    }

                    sID = readInstallationFile(installation);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read into one string, so the identifier is exactly the bytes that
        // writeInstallationFile stored.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

}
