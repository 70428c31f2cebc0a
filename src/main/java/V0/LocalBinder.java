package V0;

import android.app.Service;
import android.os.Binder;

/** In-process binder of a service in :remote; the holder reads the service object directly. */
public final class LocalBinder extends Binder {
    public final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }
}
