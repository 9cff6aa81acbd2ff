package capture;

import android.content.Context;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

/**
 * The anti-theft mic capture option, kept in ApplicationSettings under "mic_capture" (the feature
 * name sent to the server). The recorder itself starts from StaticUtils.initMICCapture.
 */
public class MicCaptureController {
    private static final String KEY = "mic_capture";

    private static MicCaptureController instance;

    private MicCaptureController() {
    }

    public static synchronized MicCaptureController getInstance() {
        if (instance == null) {
            instance = new MicCaptureController();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return ApplicationSettings.getInstance().getBoolean(context, KEY, false);
    }

    public void setEnabled(Context context, boolean enabled) {
        ApplicationSettings.getInstance().putBoolean(context, KEY, enabled);
    }
}
