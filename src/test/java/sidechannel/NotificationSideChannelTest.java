/*
 * Checks the binder proxy of NotificationSideChannel by giving it a local Receiver stub. The stub
 * unpacks each transaction in the order the proxy writes it: interface token, package name, id and
 * tag, then a flag int followed by the notification only when the flag is non-zero. The test
 * asserts the transaction code, the one-way flag, each field and the null-notification case. It
 * also checks that asInterface returns the stub itself once the stub carries the interface
 * descriptor.
 */
package sidechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {
    /**
     * Must equal the token the proxy writes, because enforceInterface checks it at the start of
     * the parcel.
     */
    private static final String DESCRIPTOR = "android.support.v4.app.INotificationSideChannel";

    /** The receiving side: Stub has no onTransact of its own, so the receiver reads the call here. */
    private static class Receiver extends NotificationSideChannel.Stub {
        int code;
        int flags;
        String packageName;
        int id;
        String tag;
        Notification notification;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            this.flags = flags;
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in exactly the order the proxy wrote them, and a non-zero int
            // marks a parcelled Notification that follows.
            postNotification(data.readString(), data.readInt(), data.readString(),
                    data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
            return true;
        }

        @Override
        public void postNotification(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void theProxyPassesTheNotificationThroughAOneWayTransaction() throws RemoteException {
        Receiver receiver = new Receiver();
        // No interface is attached to the receiver yet, so asInterface wraps it in a proxy instead
        // of returning it.
        NotificationSideChannel channel = NotificationSideChannel.Stub.asInterface(receiver);
        assertNotSame(receiver, channel);
        assertSame(receiver, channel.asBinder());

        Notification notification = new Notification();
        notification.when = 1234L;
        notification.tickerText = "Threat found";
        channel.postNotification("com.example.app", 7, "scan", notification);

        // Code 1 is IBinder.FIRST_CALL_TRANSACTION, the code of the interface's first method.
        assertEquals(1, receiver.code);
        assertEquals(IBinder.FLAG_ONEWAY, receiver.flags);
        assertEquals("com.example.app", receiver.packageName);
        assertEquals(7, receiver.id);
        assertEquals("scan", receiver.tag);
        assertEquals(1234L, receiver.notification.when);
        assertEquals("Threat found", receiver.notification.tickerText.toString());

        // A null notification travels as a zero flag and arrives as null.
        channel.postNotification("com.example.app", 8, null, null);
        assertEquals(8, receiver.id);
        assertNull(receiver.notification);

        // In the same process a binder that carries the interface is used directly.
        receiver.attachInterface(receiver, DESCRIPTOR);
        assertSame(receiver, NotificationSideChannel.Stub.asInterface(receiver));
    }
}
