/*
 * Tears down a binding. It unlinks the current binder's death watcher, clears the shared holder so
 * no binder is kept, and posts an UnbindRunnable with the callback, context and connection to the
 * main thread. Only the last step moves to the main looper; the rest runs on the invoking thread.
 */
package service.diagnostics;

import app.service.UnbindRunnable;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.channels.ProducerScope;

public final class UnbindTask implements Function0 {
    public final Ref.ObjectRef holder;
    public final Context context;
    public final BindingConnection connection;
    public final ProducerScope callback;

    public UnbindTask(Ref.ObjectRef holder, ProducerScope callback, Context context, BindingConnection connection) {
        this.holder = holder;
        this.context = context;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        Pair stored = (Pair) holder.element;
        if (stored != null) {
            IBinder binder = (IBinder) stored.getFirst();
            IBinder.DeathRecipient watcher = (IBinder.DeathRecipient) stored.getSecond();
            try {
                // Any error from unlinking is wrapped and dropped, so teardown continues.
                binder.unlinkToDeath(watcher, 0);
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
        }
        // The holder is cleared even when unlinking failed, so the same binder is not unlinked
        // again later.
        holder.element = null;
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        // The runnable goes through a new Handler on the main looper, so it runs on the main
        // thread after the messages already queued.
        handler.post(new UnbindRunnable(callback, context, connection));
        return Unit.INSTANCE;
    }
}
