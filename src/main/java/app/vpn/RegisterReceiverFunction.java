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
 * Coroutine body that registers a ChunkReceiverBinder on the service. The receiver shares this
 * body's enabled supplier, chunk map and sink.
 */
public final class RegisterReceiverFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HashMap chunks;
    public final Function0 enabledSupplier;
    public final Function1 sink;
    /**
     * Typed as Object and cast to V0.IRemoteService only when the body runs.
     */
    public final Object service;

    public RegisterReceiverFunction(Object service, Continuation continuation, Function0 enabledSupplier, HashMap chunks, Function1 sink) {
        // Arity 2 matches the Function2 invoke of scope and continuation.
        super(2, continuation);
        this.service = service;
        this.enabledSupplier = enabledSupplier;
        this.chunks = chunks;
        this.sink = sink;
    }

    /**
     * Each call runs a fresh copy bound to the given continuation, started with Unit.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RegisterReceiverFunction) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return copyFor(continuation, value);
    }

    /**
     * The value argument is ignored. The copy reuses the same service, supplier, map and sink, so
     * all copies and their receivers share one chunk buffer.
     */
    public final Continuation copyFor(Continuation continuation, Object value) {
        return new RegisterReceiverFunction(this.service, continuation, this.enabledSupplier, this.chunks, this.sink);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resumption value is rethrown before anything is registered.
        ResultKt.throwOnFailure(result);
        V0.IRemoteService service = (V0.IRemoteService) this.service;
        // When disabled, registration is skipped and no call is made to the service.
        if (((Boolean) this.enabledSupplier.invoke()).booleanValue()) {
            service.setChunkReceiver(new ChunkReceiverBinder(this.enabledSupplier, this.chunks, this.sink));
        }
        return Unit.INSTANCE;
    }
}
