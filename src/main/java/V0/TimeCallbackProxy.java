/*
 * Adapts a binder to ITimeCallback, reusing a local object that the binder carries. Otherwise it
 * wraps the binder so that onTime sends its value as one long in a oneway call that does not wait.
 */
package V0;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/** Remote-side proxy of ITimeCallback: onTime sends one long, oneway. */
public final class TimeCallbackProxy implements ITimeCallback {
    public IBinder binder;

    public static ITimeCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("V0.n");
        if (local instanceof ITimeCallback) {
            return (ITimeCallback) local;
        }
        // Each call builds a fresh proxy; nothing caches proxies per binder.
        TimeCallbackProxy proxy = new TimeCallbackProxy();
        proxy.binder = binder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onTime(long value) {
        Parcel data = AidlConstants.obtain("V0.n");
        data.writeLong(value);
        AidlConstants.sendOneway(binder, data);
    }
}
