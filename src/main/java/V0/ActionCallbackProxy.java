package V0;

import android.os.IBinder;
import android.os.IInterface;

/** Remote-side proxy of V0.p: run sends an empty oneway call. */
public final class ActionCallbackProxy implements p_2 {
    public IBinder binder;

    public static p_2 asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("V0.p");
        if (local instanceof p_2) {
            return (p_2) local;
        }
        ActionCallbackProxy proxy = new ActionCallbackProxy();
        proxy.binder = binder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void run() {
        AidlConstants.sendOneway(binder, AidlConstants.obtain("V0.p"));
    }
}
