package V0;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Shared transport helpers of the V0 binders. */
public final class AidlConstants {
    private AidlConstants() {
    }

    /** Rethrows a transport failure unchecked, keeping its RemoteException type for callers. */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /** A new parcel with the interface descriptor written first. */
    static Parcel obtain(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends data as a oneway call (code 1) and recycles it. */
    static void sendOneway(IBinder remote, Parcel data) {
        try {
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw rethrow(e);
        } finally {
            data.recycle();
        }
    }

    static IBinder binderOf(IInterface value) {
        return value != null ? value.asBinder() : null;
    }
}
