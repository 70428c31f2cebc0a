package app.core;

import java.util.concurrent.locks.ReentrantLock;

import app.aidl.ServiceHandle;
import app.aidl.ServiceLocks;
import app.aidl.StateListener;
import service.diagnostics.AppHolder;

/**
 * One suspend lambda class with three bodies chosen by kind: 0 tests a Result, 1 reads a
 * listener's current value, and 2 stops a service handle.
 */
public final class ServiceCoroutine extends E2.h_2 implements K2.p_2 {
    public final int kind;

    public ServiceCoroutine(int arity, C2.d_2 continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    public ServiceCoroutine(C2.d_2 continuation, Object argument) {
        super(2, continuation);
        this.kind = 1;
        this.argument = argument;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (kind) {
        case 0: {
            Result result = (Result) obj;
            return ((ServiceCoroutine) j((C2.d_2) obj2, result)).l(z2.g_2.a);
        }
        case 1: {
            R2.w_2 scope = (R2.w_2) obj;
            return ((ServiceCoroutine) j((C2.d_2) obj2, scope)).l(z2.g_2.a);
        }
        default: {
            ServiceHandle handle = (ServiceHandle) obj;
            return ((ServiceCoroutine) j((C2.d_2) obj2, handle)).l(z2.g_2.a);
        }
        }
    }

    public Object argument;

    @Override
    public final C2.d_2 j(C2.d_2 continuation, Object obj) {
        switch (kind) {
        case 0:
            ServiceCoroutine storeResultInspector = new ServiceCoroutine(2, continuation, 0);
            storeResultInspector.argument = obj;
            return storeResultInspector;
        case 1:
            // Kind 1 ignores obj and carries over the argument captured when this instance was
            // made.
            return new ServiceCoroutine(continuation, this.argument);
        default:
            ServiceCoroutine stopCurrentServiceFunction = new ServiceCoroutine(2, continuation, 2);
            stopCurrentServiceFunction.argument = obj;
            return stopCurrentServiceFunction;
        }
    }

    @Override
    public final Object l(Object obj) {
        boolean stopped = true;
        switch (kind) {
        case 0:
            w2.K_2.c(obj);
            // True once the result is anything other than Loading.
            return Boolean.valueOf(!(((Result) this.argument) instanceof Loading));
        case 1:
            w2.K_2.c(obj);
            return new Long(((StateListener) this.argument).currentValue());
        default:
            ServiceHandle service = (ServiceHandle) this.argument;
            w2.K_2.c(obj);
            final ReentrantLock lock = ServiceLocks.LOCK;
            ReentrantLock reentrantLock = ServiceLocks.LOCK;
            // The stop runs under the shared service lock. The finally block releases it even when
            // stop throws.
            reentrantLock.lock();
            try {
                service.stop();
            } catch (Exception e) {
                AppHolder app = AppHolder.instance;
                app.getClass();
                AppHolder.logMessage("Background service replacement stop failed: " + e.getClass().getSimpleName());
                stopped = false;
            } finally {
                reentrantLock.unlock();
            }
            return Boolean.valueOf(stopped);
        }
    }
}
