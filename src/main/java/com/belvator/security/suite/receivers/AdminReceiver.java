package com.belvator.security.suite.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.services.MSSAccessibilityService;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;

import org.greenrobot.eventbus.EventBus;

import events.AdminStatusEvent;

/**
 * The app's device admin. Turning admin on or off is stored under "deviceAdmin", posted as an
 * AdminStatusEvent to the open screens and sent to the server with the anti-theft settings. A
 * wrong screen-unlock attempt takes a photo when anti-theft photo taking is on.
 */
public class AdminReceiver extends DeviceAdminReceiver {
    private final Logger logger = Logger.withTag("(MSS)" + AdminReceiver.class.getSimpleName());

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        onAdminStatusChanged(context, true);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        onAdminStatusChanged(context, false);
    }

    private void onAdminStatusChanged(Context context, boolean isAdmin) {
        logger.log("device admin " + (isAdmin ? "enabled" : "disabled"));
        ApplicationSettings.getInstance().putBoolean(context, "deviceAdmin", isAdmin);
        EventBus.getDefault().post(new AdminStatusEvent(isAdmin));
        StaticUtils.sendAntiTheftSettings(context);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        if (StaticUtils.isPhotoTakingEnabled(context) && MSSAccessibilityService.getInstance() != null) {
            String timestampString = String.valueOf(System.currentTimeMillis());
            timestampString = timestampString.substring(0, 10) + '.' + timestampString.substring(10);
            MSSAccessibilityService.getInstance().takeAndUploadPhoto(timestampString);
        }
    }
}
