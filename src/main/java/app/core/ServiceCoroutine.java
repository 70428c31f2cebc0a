package app.core;

import java.util.concurrent.locks.ReentrantLock;

import androidx.datastore.core.Final;
import androidx.datastore.core.State;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import runtime.ServiceHost;
import runtime.ServiceLock;
import service.diagnostics.AppHolder;

/**
 * One suspend lambda class with three bodies chosen by kind: 0 tests a Result, 1 reads a
 * listener's current value, and 2 stops a service handle.
 */
public final class ServiceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;

    public ServiceCoroutine(int arity, Continuation continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    public ServiceCoroutine(Continuation continuation, Object argument) {
        super(2, continuation);
        this.kind = 1;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
        case 0: {
            State result = (State) obj;
            return ((ServiceCoroutine) create(result, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
        case 1: {
            kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
            return ((ServiceCoroutine) create(scope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
        default: {
            ServiceHost handle = (ServiceHost) obj;
            return ((ServiceCoroutine) create(handle, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
        }
    }

    public Object argument;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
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
    public final Object invokeSuspend(Object obj) {
        boolean stopped = true;
        switch (kind) {
        case 0:
            ResultKt.throwOnFailure(obj);
            // True once the result is anything other than Loading.
            return Boolean.valueOf(!(((State) this.argument) instanceof Final));
        case 1:
            ResultKt.throwOnFailure(obj);
            return Long.valueOf(((V0.IRemoteService) this.argument).getStartTime());
        default:
            ServiceHost service = (ServiceHost) this.argument;
            ResultKt.throwOnFailure(obj);
            final ReentrantLock lock = ServiceLock.LOCK;
            ReentrantLock reentrantLock = ServiceLock.LOCK;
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
