/*
 * Each call goes through invoke, which makes a fresh instance with create and runs its body at
 * once with Unit. The body's value is returned directly: a Boolean for kinds 0 and 2 and a Long
 * for kind 1. Kind 2 stops the host while holding the shared ServiceLock.LOCK, so stops made
 * through it never overlap. It reports a failed stop as false rather than throwing.
 */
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
 * One suspend lambda class with three bodies chosen by kind: 0 tests a State, 1 reads a
 * listener's current value, and 2 stops a service handle.
 */
public final class ServiceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Every kind other than 0 and 1 runs the stop body.
     */
    public final int kind;

    /**
     * Used for kinds 0 and 2, whose argument create sets from the passed value.
     */
    public ServiceCoroutine(int arity, Continuation continuation, int kind) {
        super(arity, continuation);
        this.kind = kind;
    }

    /**
     * Always makes kind 1; the argument captured here is reused by create.
     */
    public ServiceCoroutine(Continuation continuation, Object argument) {
        super(2, continuation);
        this.kind = 1;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        switch (kind) {
        case 0: {
            State state = (State) value;
            return ((ServiceCoroutine) create(state, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
        case 1: {
            kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) value;
            return ((ServiceCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
        default: {
            ServiceHost handle = (ServiceHost) value;
            return ((ServiceCoroutine) create(handle, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
        }
    }

    /**
     * Holds the State under test, the handle whose start time is read, or the ServiceHost to stop.
     */
    public Object argument;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (kind) {
        case 0:
            ServiceCoroutine stateCheck = new ServiceCoroutine(2, continuation, 0);
            stateCheck.argument = value;
            return stateCheck;
        case 1:
            // Kind 1 ignores value and carries over the argument captured when this instance was
            // made.
            return new ServiceCoroutine(continuation, this.argument);
        default:
            ServiceCoroutine serviceStop = new ServiceCoroutine(2, continuation, 2);
            serviceStop.argument = value;
            return serviceStop;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Starts true and becomes false only when stop throws an Exception.
        boolean stopped = true;
        switch (kind) {
        case 0:
            ResultKt.throwOnFailure(result);
            // True once the state is anything other than Final.
            return Boolean.valueOf(!(((State) this.argument) instanceof Final));
        case 1:
            ResultKt.throwOnFailure(result);
            return Long.valueOf(((V0.IRemoteService) this.argument).getStartTime());
        default:
            ServiceHost service = (ServiceHost) this.argument;
            ResultKt.throwOnFailure(result);
            // The lock is taken after throwOnFailure, so a failed resume value never takes it;
            // finally releases it even when stop throws.
            ReentrantLock lock = ServiceLock.LOCK;
            lock.lock();
            try {
                service.stop();
            } catch (Exception e) {
                // Only the exception's simple class name is logged, and the method still returns
                // normally with false.
                AppHolder app = AppHolder.instance;
                app.getClass();
                AppHolder.logMessage("Background service replacement stop failed: " + e.getClass().getSimpleName());
                stopped = false;
            } finally {
                lock.unlock();
            }
            return Boolean.valueOf(stopped);
        }
    }
}
