package com.belvator.security.suite.dbmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.belvator.security.suite.database.DbProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationSettings settings = ApplicationSettings.getInstance();

    @Test
    public void aSettingIsStoredInTheSettingsTableAndReadBack() {
        settings.put(context, "login", "first@example.org");
        settings.put(context, "login", "user@example.org");

        Cursor cursor = DbProvider.contentResolver.query(ApplicationSettings.URI, new String[]{"value"}, "name=?", new String[]{"login"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("user@example.org", cursor.getString(0));
        cursor.close();
        assertEquals("user@example.org", settings.get(context, "login"));
    }

    @Test
    public void absentKeysReadAsNullOrTheGivenDefault() {
        assertNull(settings.get(context, "geoLocation"));
        assertEquals("", settings.get(context, "smart_email", ""));
        assertTrue(settings.getBoolean(context, "oninstallapp", true));
        assertEquals(-1, settings.getLong(context, "lickeytype", -1));

        settings.putBoolean("oninstallapp", false);
        settings.putLong(context, "lickeytype", 2);
        assertFalse(settings.getBoolean(context, "oninstallapp", true));
        assertEquals(2, settings.getLong(context, "lickeytype", -1));

        settings.delete(context, "lickeytype");
        assertNull(settings.get(context, "lickeytype"));
    }
}
