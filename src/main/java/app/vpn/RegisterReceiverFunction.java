package app.vpn;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.HashMap;

/**
 * Coroutine body that registers a ChunkReceiverBinder on the listener. The receiver shares this
 * body's enabled supplier, chunk map and sink.
 */
public final class RegisterReceiverFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HashMap chunks;
    public final Function0 enabledSupplier;
    public final Function1 sink;
    public final Object listener;

    public RegisterReceiverFunction(Object obj, Continuation continuation, Function0 function0, HashMap map, Function1 function1) {
        super(2, continuation);
        this.listener = obj;
        this.enabledSupplier = function0;
        this.chunks = map;
        this.sink = function1;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RegisterReceiverFunction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return j(continuation, value);
    }

    public final Continuation j(Continuation continuation, Object value) {
        // Copies share the same map and sink, so receivers registered by different runs buffer
        // into one map.
        return new RegisterReceiverFunction(this.listener, continuation, this.enabledSupplier, this.chunks, this.sink);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        V0.IRemoteService stateListener = (V0.IRemoteService) this.listener;
        // Nothing is registered if disabled at the moment the body runs. Once registered, the
        // receiver checks enabled again on every chunk.
        if (((Boolean) this.enabledSupplier.invoke()).booleanValue()) {
            stateListener.setChunkReceiver(new ChunkReceiverBinder(this.enabledSupplier, this.chunks, this.sink));
        }
        return Unit.INSTANCE;
    }
}
