package app.vpn;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that passes one fixed enabled value to the service. copyFor builds a fresh copy
 * bound to the new continuation, so every run gets its own frame.
 */
public final class SetEnabledFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean enabled;
    public final Object service;

    public SetEnabledFunction(Object service, Continuation continuation, boolean enabled) {
        super(2, continuation);
        this.service = service;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetEnabledFunction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return copyFor(continuation, value);
    }

    public final Continuation copyFor(Continuation continuation, Object value) {
        // The copy carries over the same service and flag. The value passed in is not used.
        return new SetEnabledFunction(this.service, continuation, this.enabled);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ((V0.IRemoteService) this.service).onEnabledChanged(this.enabled);
        return Unit.INSTANCE;
    }
}
