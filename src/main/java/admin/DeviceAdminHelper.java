package admin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.receivers.AdminReceiver;

/**
 * Device admin for AdminReceiver: asks for it, removes it, and runs the admin actions of the
 * anti-theft commands (reset the screen PIN, lock now, wipe).
 */
public class DeviceAdminHelper {
    private static DeviceAdminHelper instance;

    private DeviceAdminHelper() {
    }

    public static synchronized DeviceAdminHelper getInstance() {
        if (instance == null) {
            instance = new DeviceAdminHelper();
        }
        return instance;
    }

    private static DevicePolicyManager getPolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static ComponentName getAdminComponent(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }

    public boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = getPolicyManager(context);
        return dpm != null && dpm.isAdminActive(getAdminComponent(context));
    }

    /**
     * Opens the system screen that adds AdminReceiver as device admin; the outcome comes back to
     * the activity's onActivityResult under requestCode.
     */
    public void requestAdmin(Activity activity, int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(activity));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.devadmin_displaytext));
        activity.startActivityForResult(intent, requestCode);
    }

    public void removeAdmin(Context context) {
        DevicePolicyManager dpm = getPolicyManager(context);
        if (dpm != null && dpm.isAdminActive(getAdminComponent(context))) {
            dpm.removeActiveAdmin(getAdminComponent(context));
        }
    }

    /**
     * Sets the screen lock PIN (allowed to device admins below Android 7 only). With requireEntry
     * the new PIN must be typed before anyone may change it again.
     */
    public boolean resetPassword(String pinCode, boolean requireEntry) {
        DevicePolicyManager dpm = getPolicyManager(BelvatorApp.getAppContext());
        if (dpm == null) {
            return false;
        }
        return dpm.resetPassword(pinCode, requireEntry ? DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY : 0);
    }

    public void lockNow(Context context) {
        DevicePolicyManager dpm = getPolicyManager(context);
        if (dpm != null) {
            dpm.lockNow();
        }
    }

    public void wipeDevice(Context context) {
        DevicePolicyManager dpm = getPolicyManager(context);
        if (dpm != null) {
            dpm.wipeData(0);
        }
    }
}
