package com.belvator.security.suite.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belvator.security.suite.asynctasks.AntiTheftHelperTask;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

/**
 * The keep-alive alarm set by StaticUtils.initNetworkPing: a repeating broadcast to this receiver.
 * Each ping, when the phone is online, sends the anti-theft settings that are still marked as not
 * sent ("sig_antitheft_data_sent").
 */
public class NetworkPingAlarmReceiver extends BroadcastReceiver {
    private static final long PING_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    private final Logger logger = Logger.withTag("(MSS)" + NetworkPingAlarmReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.log("network ping");
        String dataSent = ApplicationSettings.getInstance().get(context, "sig_antitheft_data_sent");
        if (StaticUtils.isPhoneConnected(context) && !TextUtils.isEmpty(dataSent) && !dataSent.equals("0")) {
            new AntiTheftHelperTask(context.getApplicationContext()).execute(new String[][]{new String[0]});
        }
    }

    /**
     * Replaces any earlier ping alarm of this app with one that repeats every fifteen minutes.
     */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, NetworkPingAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + PING_INTERVAL, PING_INTERVAL, pendingIntent);
    }
}
