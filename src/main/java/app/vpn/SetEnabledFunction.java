package app.vpn;

import V0.StateListener;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that passes one fixed enabled value to the listener. j builds a fresh copy bound
 * to the new continuation, so every run gets its own frame.
 */
public final class SetEnabledFunction extends E2.h_2 implements Function2 {
    public final boolean enabled;
    public final Object listener;

    public SetEnabledFunction(Object obj, Continuation continuation, boolean z) {
        super(2, continuation);
        this.listener = obj;
        this.enabled = z;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SetEnabledFunction) j((Continuation) continuation, (R2.w_2) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation j(Continuation continuation, Object value) {
        // The copy carries over the same listener and flag. The value passed in is not used.
        return new SetEnabledFunction(this.listener, continuation, this.enabled);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        w2.K_2.c(result);
        ((StateListener) this.listener).onEnabledChanged(this.enabled);
        return Unit.INSTANCE;
    }
}
