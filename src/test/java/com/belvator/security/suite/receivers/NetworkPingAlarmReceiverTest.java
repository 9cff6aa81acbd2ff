/*
 * Checks that the alarm scheduled at app start targets NetworkPingAlarmReceiver, and that firing
 * it posts the stored anti-theft settings still flagged with "1" to the server and then clears
 * that flag.
 */
package com.belvator.security.suite.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.belvator.security.suite.Await;
import com.belvator.security.suite.Fixtures;
import com.belvator.security.suite.dbmodel.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkPingAlarmReceiverTest {

    @Test
    public void thePingSetAtAppStartSendsTheAntiTheftSettingsStillMarkedUnsent() throws Exception {
        Context context = Fixtures.signIn();
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // The stored settings and the "1" unsent flag are written after sign-in and before the
        // alarm fires, so the ping finds them.
        settings.put(context, "sig_antitheft_data", "stored anti-theft settings");
        settings.put(context, "sig_antitheft_data_sent", "1");

        ShadowAlarmManager.ScheduledAlarm ping = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(NetworkPingAlarmReceiver.class.getName(),
                shadowOf(ping.operation).getSavedIntent().getComponent().getClassName());
        // Sending the PendingIntent queues the broadcast, and idling the main looper delivers it
        // to the receiver.
        ping.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("owner@example.com", Await.form("/device/set_anti_theft_details", "stored anti-theft settings").getString("email"));
        // The flag is removed (it reads null) only after the upload, which runs asynchronously, so
        // the test waits for it.
        Await.until(() -> settings.get(context, "sig_antitheft_data_sent") == null);
    }
}
