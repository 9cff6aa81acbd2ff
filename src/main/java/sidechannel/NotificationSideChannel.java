/*
 * Binder interface for posting a notification for a package under an id and tag. Stub.asInterface
 * returns the local object when the binder lives in this process. Otherwise it wraps the binder in
 * Proxy, which writes the call into a Parcel and sends it across the binder.
 */
package sidechannel;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
	void postNotification(String packageName, int id, String tag, Notification notification) throws RemoteException;


	abstract class Stub extends Binder implements NotificationSideChannel {

		public static NotificationSideChannel asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// The same descriptor Proxy writes as its interface token, so the two must stay
			// identical.
			IInterface localInterface = binder.queryLocalInterface("android.support.v4.app.INotificationSideChannel");
			if (localInterface != null && (localInterface instanceof NotificationSideChannel)) {
				return (NotificationSideChannel) localInterface;
			}
			return new Proxy(binder);
		}

		private static class Proxy implements NotificationSideChannel {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void postNotification(String packageName, int id, String tag, Notification notification) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
					_data.writeString(packageName);
					_data.writeInt(id);
					_data.writeString(tag);
					ParcelUtils.writeParcelable(_data, notification, 0);
					// Transaction code 1 is sent with flag 1, FLAG_ONEWAY, so the call does not
					// wait and no reply Parcel is needed.
					this.remote.transact(1, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	class ParcelUtils {

		private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int flags) {
			// The leading 1 or 0 tells the reader whether a notification follows, which lets a
			// null notification be sent.
			if (parcelable != null) {
				parcel.writeInt(1);
				parcelable.writeToParcel(parcel, flags);
				return;
			}
			parcel.writeInt(0);
		}
	}
}
