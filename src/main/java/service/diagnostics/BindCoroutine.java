/*
 * Runs one of two suspend bodies, chosen by kind: binding a service with a BindingConnection, or
 * writing a string into a preferences snapshot. invoke builds a fresh copy through create and runs
 * invokeSuspend on that copy at once, so the copy holds the receiver, not the template.
 */
package service.diagnostics;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import android.content.Context;
import android.content.Intent;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda with two modes. Kind 0 binds a service, kind 1 sets a preference key to a string
 * value. Each constructor fixes its kind.
 */
public final class BindCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    /**
     * For kind 0 this is the Context set by the constructor. For kind 1 it is the
     * MutablePreferences that create stores.
     */
    public Object receiver;
    public final Object subject;
    public final Object payload;

    @Override
    public final Object invoke(Object value, Object completion) {
        // Kind 1 discards invokeSuspend's result and yields Unit, while kind 0 returns the
        // bindService result.
        if (kind != 0) {
            MutablePreferences preferences = (MutablePreferences) value;
            BindCoroutine coroutine = (BindCoroutine) this.create(preferences, (Continuation) completion);
            Object unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        CoroutineScope scope = (CoroutineScope) value;
        return ((BindCoroutine) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Kind 1 copies key and value into a new instance and keeps the passed preferences as its
        // receiver. Kind 0 copies this instance's context and does not store the passed scope.
        if (kind != 0) {
            BindCoroutine coroutine = new BindCoroutine((Preferences.Key) subject, (String) payload, completion);
            coroutine.receiver = value;
            return coroutine;
        }
        return new BindCoroutine((Context) receiver, (Intent) subject, (BindingConnection) payload, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (kind != 0) {
            MutablePreferences preferences = (MutablePreferences) receiver;
            // throwOnFailure rethrows when the resume value is a failed Result, before any side
            // effect happens.
            ResultKt.throwOnFailure(result);
            preferences.set((Preferences.Key) subject, (String) payload);
            return Unit.INSTANCE;
        }
        ResultKt.throwOnFailure(result);
        // BIND_AUTO_CREATE lets the system create the service if it is not running; the boolean
        // from bindService is returned boxed as an Object.
        return ((Context) this.receiver).bindService((Intent) subject, (BindingConnection) payload, Context.BIND_AUTO_CREATE);
    }



    public BindCoroutine(Preferences.Key key, String value, Continuation continuation) {

        // Arity 2 matches Function2: the receiver plus the completion continuation.
        super(2, continuation);
        this.kind = 1;
        this.subject = key;
        this.payload = value;
    }

    public BindCoroutine(Context context, Intent intent, BindingConnection connection, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.receiver = context;
        this.subject = intent;
        this.payload = connection;
    }
}
