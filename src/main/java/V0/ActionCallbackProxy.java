/*
 * Adapts a binder to IActionCallback, returning the local object when the binder carries one, and
 * otherwise wrapping the binder so that run sends a oneway call.
 */
package V0;

import android.os.IBinder;
import android.os.IInterface;

/** Remote-side proxy of IActionCallback: run sends an empty oneway call. */
public final class ActionCallbackProxy implements IActionCallback {
    public IBinder binder;

    public static IActionCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from another process yields no local object, so it falls through to a new
        // proxy.
        IInterface local = binder.queryLocalInterface("V0.p");
        if (local instanceof IActionCallback) {
            return (IActionCallback) local;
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
