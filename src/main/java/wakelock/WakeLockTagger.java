package wakelock;

import android.os.PowerManager;
import android.text.TextUtils;

@Deprecated
public class WakeLockTagger {

    /**
     * Builds a key from the process id (high 32 bits) and the identity hash of the wake lock,
     * followed by the optional name.
     */
    public static String buildWakeLockTag(PowerManager.WakeLock wakeLock, String windowName) {
        // The pid is shifted into the upper half. For example, pid 1 and hash 5 give 4294967301.
        long wakeLockKey = ((long) android.os.Process.myPid() << 32)
                | System.identityHashCode(wakeLock);
        // A null or empty name adds nothing, so the tag is just the number.
        String windowNamePart = TextUtils.isEmpty(windowName) ? "" : windowName;
        return String.valueOf(wakeLockKey).concat(windowNamePart);
    }
}
