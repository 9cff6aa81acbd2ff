/*
 * Acts on a server JSON response that carries remote commands: a settings update, a changed portal
 * password, lock, wipe and a location request. parseRemOperationsResponse checks the settings and
 * password keys first and returns after handling either one. Lock and wipe are read only while
 * device admin is active. The location request runs next, then lock, then wipe, and lock and wipe
 * each depend on a stored setting that defaults to "1". On Android N and later, lock uses a
 * service that needs the accessibility service; on older versions it uses a device admin password
 * reset followed by lockNow.
 */
package com.belvator.security.suite.antitheft;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.dbmodel.ApplicationSettings;
import com.belvator.security.suite.entities.RemoteLockItem;
import com.belvator.security.suite.services.RemotePhoneBlockService;
import com.belvator.security.suite.utils.StaticUtils;

import java.util.TimerTask;

import admin.DeviceAdminHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteOperationsUtils {
    private static RemoteOperationsUtils instance;

    private RemoteOperationsUtils() {

    }

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static RemoteOperationsUtils getInstance() {
        if (instance == null) {
            instance = new RemoteOperationsUtils();
        }

        return instance;
    }

    public void parseRemOperationsResponse(String serverResponse) {
        boolean performWipe = false;
        boolean performLock = false;
        RemoteLockItem remoteLockItem;

        Context context = BelvatorApp.getAppContext();
        DeviceAdminHelper deviceAdmin = DeviceAdminHelper.getInstance();

        remoteLockItem = null;
        try {
            JSONObject response = new JSONObject(serverResponse);

            // isNull is true both for an absent key and for a JSON null, so this branch needs a
            // real value.
            if (!response.isNull("system_settings_updated") && response.has("system_settings_updated")) {
                String settings = response.optString("system_settings_updated");

                StaticUtils.parseAndSetDeviceSettings(BelvatorApp.getAppContext(), settings);

                return;

            } else if (!response.isNull("portalpwdchanged") && response.has("portalpwdchanged")) {
                String password = response.optString("portalpwdchanged");
                if (!TextUtils.isEmpty(password)) {

                    ApplicationSettings.getInstance().put(context, "reg_password", password);
                }

                return;
            }

            // Every path through this branch returns, so a response carrying emailchanged skips
            // the lock, wipe and location steps.
            if (!response.isNull("emailchanged") && response.has("emailchanged")) {
                try {
                    boolean isReceived = ApplicationSettings.getInstance().getBoolean(context, "has_email_change", false);
                    if (isReceived) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            if (deviceAdmin.isAdminActive(BelvatorApp.getAppContext())) {
                // getString throws JSONException when "wipe" or "remotelock" is absent, and the
                // outer catch then ends processing before the location, lock and wipe steps.
                String wipeStr = response.getString("wipe");
                if (!TextUtils.isEmpty(wipeStr)) {
                    performWipe = intStringToBoolean(wipeStr);
                }


                String remoteLockStr = response.getString("remotelock");
                if (!TextUtils.isEmpty(remoteLockStr)) {
                    performLock = intStringToBoolean(remoteLockStr);

                    // remoteLockItem is built only here, so it is non-null whenever performLock is
                    // true, and both lock methods below can read it.
                    if (performLock) {
                        String pinCode = response.optString("pin");
                        String soundStr = response.optString("alert");
                        boolean soundAlert = false;
                        if (!TextUtils.isEmpty(soundStr)) {
                            soundAlert = intStringToBoolean(soundStr);
                        }

                        remoteLockItem = new RemoteLockItem(pinCode, soundAlert);
                    }
                }
            }

            // optInt returns 0 for a missing or non-numeric value, so only a nonzero number
            // requests a location.
            if (response.optInt("gpslocation") != 0) {
                checkForGPSAndSendData(context);
            }

            //remote lock device
            if (performLock) {
                // Lock runs before wipe, so a response that asks for both locks the device first
                // and then wipes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    remoteLockDevice(remoteLockItem);
                } else {
                    oldRemoteLockDevice(remoteLockItem, deviceAdmin);
                }
            }

            //remote wipe device
            if (performWipe) {
                wipeDevice(deviceAdmin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkForGPSAndSendData(final Context context) {
        // The TimerTask is never scheduled: run is called directly, so the wake lock and the
        // location scan happen on the caller's thread before this method returns.
        new TimerTask() {
            @Override
            public void run() {
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MSS:GPS_WAKE_LOCK");
                    if (!wl.isHeld()) {
                        // The wake lock is not released here, so its 10-minute timeout ends it; wl
                        // is a new object each time, so isHeld is false before acquire.
                        wl.acquire(10 * 60 * 1000L /*10 minutes*/);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Remote location requests always pass forceGPS as true.
                GPSUtils.sendCurrentLocation(context, false, true, true);
            }
        }.run();
    }

    private void oldRemoteLockDevice(RemoteLockItem remoteLockItem, DeviceAdminHelper deviceAdmin) {
        boolean remoteLock = getRemoteLock();
        if (!remoteLock) {
            return;
        }

        // A non-empty PIN first replaces the device password through device admin, and the device
        // is locked in either case.
        String pinCode = remoteLockItem.get_pinCode();

        if (!TextUtils.isEmpty(pinCode)) {
            deviceAdmin.resetPassword(pinCode, false);
        }

        StaticUtils.setRemoteLockStarted(BelvatorApp.getAppContext(), true);
        deviceAdmin.lockNow(BelvatorApp.getAppContext());
    }

    private void remoteLockDevice(RemoteLockItem remoteLockItem) {
        Context context = BelvatorApp.getAppContext();
        boolean remoteLock = getRemoteLock();
        if (!remoteLock) {
            return;
        }

        //is accessibility enabled
        boolean isAccessibilityEnabled = StaticUtils.isAccessibilityServiceEnabled(context);

        // If the accessibility service is not enabled, nothing is locked on Android N and later.
        if (!isAccessibilityEnabled) {
            return;
        }

        String pinCode = remoteLockItem.get_pinCode();
        // An empty PIN skips the lock on this path, and the PIN is stored under REMOTE_PIN before
        // the service starts.
        if (!TextUtils.isEmpty(pinCode)) {
            Log.d("remoteLockDevice", "Remote locking device");
            StaticUtils.setRemoteLockStarted(context, true);
            ApplicationSettings.getInstance().put(context, RemotePhoneBlockService.REMOTE_PIN, pinCode);
            RemotePhoneBlockService.start(context);
        }
    }

    private void wipeDevice(DeviceAdminHelper deviceAdmin) {
        boolean remoteWipe = getRemoteWipe();
        if (remoteWipe) {
            try {
                // A failure from the wipe call is logged and not passed on.
                deviceAdmin.wipeDevice(BelvatorApp.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //region helper methods
    private Boolean intStringToBoolean(String intStr) {
        // Only the exact string "0" gives false, so "1" and "2" both give true.
        return !"0".equals(intStr);
    }
    //endregion

    //region remote wipe

    private boolean getRemoteWipe() {
        String setting = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "remoteWipe");
        // An empty or missing setting is saved as "1", so wipe stays on until some other value is
        // stored.
        if (TextUtils.isEmpty(setting)) {
            ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "remoteWipe", "1");
            setting = "1";
        }

        return setting.equals("1");
    }

    //endregion

    //region remote lock

    private boolean getRemoteLock() {
        String setting = ApplicationSettings.getInstance().get(BelvatorApp.getAppContext(), "remoteLock");
        // Uses the same default as remote wipe: an unset value means on, and "1" is written back.
        if (TextUtils.isEmpty(setting)) {
            ApplicationSettings.getInstance().put(BelvatorApp.getAppContext(), "remoteLock", "1");
            setting = "1";
        }

        return setting.equals("1");
    }

    //endregion
}
