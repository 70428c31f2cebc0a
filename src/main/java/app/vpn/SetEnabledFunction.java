package app.vpn;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that passes one fixed enabled value to the listener. j builds a fresh copy bound
 * to the new continuation, so every run gets its own frame.
 */
public final class SetEnabledFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean enabled;
    public final Object listener;

    public SetEnabledFunction(Object obj, Continuation continuation, boolean z) {
        super(2, continuation);
        this.listener = obj;
        this.enabled = z;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetEnabledFunction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return j(continuation, value);
    }

    public final Continuation j(Continuation continuation, Object value) {
        // The copy carries over the same listener and flag. The value passed in is not used.
        return new SetEnabledFunction(this.listener, continuation, this.enabled);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ((V0.IRemoteService) this.listener).onEnabledChanged(this.enabled);
        return Unit.INSTANCE;
    }
}
