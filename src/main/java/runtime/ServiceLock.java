package runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;

/** Process-wide lock of the :remote services' lifecycle; actions run under it, in order. */
public final class ServiceLock {
    public static final ReentrantLock LOCK = new ReentrantLock();
    private static Handler handler;

    private ServiceLock() {
    }

    /** Runs action under LOCK and returns its value. */
    public static Object call(Function0 action) {
        LOCK.lock();
        try {
            return action.invoke();
        } finally {
            LOCK.unlock();
        }
    }

    /** Runs action under LOCK later on the main thread, after what is already queued there. */
    public static void post(Function0 action) {
        synchronized (ServiceLock.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(() -> call(action));
    }
}
