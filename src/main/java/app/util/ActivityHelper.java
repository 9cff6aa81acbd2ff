package app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.belvator.security.suite.utils.StaticUtils;

/**
 * Common set-up of a full-screen page: phones show it in portrait only.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void initActivity() {
        if (!StaticUtils.isTabletDevice(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
