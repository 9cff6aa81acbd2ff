package com.belvator.security.suite.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvator.security.suite.services.MSSAccessibilityService;

import java.util.HashMap;
import java.util.Map;

import app.util.PinSession;

/**
 * Ends the PIN session when the screen turns off, so the next screen asks for the PIN again and
 * locked apps lock again. Each drawer screen registers one while it lives.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private static final Map<Activity, ScreenReceiver> receivers = new HashMap<>();

    public static void register(Activity activity) {
        ScreenReceiver receiver = new ScreenReceiver();
        activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        receivers.put(activity, receiver);
    }

    public static void unregister(Activity activity) {
        ScreenReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            PinSession.clearSession(context);
            MSSAccessibilityService.appUnlocked = false;
        }
    }
}
