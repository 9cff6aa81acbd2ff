/*
 * Checks the tag that WakeLockTagger.buildWakeLockTag builds. The tag is one decimal long, with
 * the process id in the high 32 bits and the wake lock's identity hash in the low 32, followed by
 * the name. A null or empty name gives the number alone.
 */
package wakelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WakeLockTaggerTest {

    @Test
    public void theTagIsPidAndLockIdentityInOneNumberThenTheName() {
        ShadowProcess.setPid(4321);
        PowerManager powerManager = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test:lock");

        String tag = WakeLockTagger.buildWakeLockTag(wakeLock, "ScanWindow");

        assertTrue(tag.endsWith("ScanWindow"));
        long key = Long.parseLong(tag.substring(0, tag.length() - "ScanWindow".length()));
        // With the pid set to 4321, an unsigned shift right by 32 must give back 4321.
        assertEquals(4321, (int) (key >>> 32));
        // The cast to int keeps the low 32 bits, which must equal the wake lock's identity hash.
        assertEquals(System.identityHashCode(wakeLock), (int) key);
        assertEquals(String.valueOf(key), WakeLockTagger.buildWakeLockTag(wakeLock, null));
        assertEquals(String.valueOf(key), WakeLockTagger.buildWakeLockTag(wakeLock, ""));
    }
}
