package app.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The title of a ringtone chosen in the system picker.
 */
public class RingtoneUtils {

    /**
     * The ringtone's title, or the URI itself when it names no ringtone.
     */
    public static String getTitle(Context context, String uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
        if (ringtone == null) {
            return uri;
        }
        return ringtone.getTitle(context);
    }
}
