/*
 * Turns the system's binding callbacks into values on the callback channel: a connected binder
 * paired with an empty string, or a failure passed to BindFailureReporter. Each connection starts
 * a new generation on the shared BindTracker and links a DeathWatcher for that generation, so
 * claimFailure rejects deaths from older binders. binderHolder keeps the current binder with its
 * watcher so that watcher can be unlinked when the binder is replaced.
 */
package service.diagnostics;

import app.core.BindFailureReporter;
import app.util.ServiceCallsKt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.channels.ProducerScope;

public final class BindingConnection implements ServiceConnection {
    public final BindTracker tracker;
    public final Ref.ObjectRef binderHolder;
    public final ProducerScope callback;

    public BindingConnection(BindTracker tracker, Ref.ObjectRef binderHolder, ProducerScope callback) {
        this.tracker = tracker;
        this.binderHolder = binderHolder;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service != null) {
            long nextGeneration;
            synchronized (tracker) {
                // Under the tracker lock, state is reset to 0 and generation bumped, opening a
                // window in which one failure can be claimed. For example, generation 3 becomes 4,
                // and a DeathWatcher built for 3 then gets null from claimFailure.
                tracker.state = 0;
                nextGeneration = tracker.generation + 1L;
                tracker.generation = nextGeneration;
            }
            DeathWatcher watcher = new DeathWatcher(tracker, nextGeneration, callback);
            try {
                Pair previous = (Pair) binderHolder.element;
                if (previous != null) {
                    IBinder binder = (IBinder) previous.getFirst();
                    IBinder.DeathRecipient oldWatcher = (IBinder.DeathRecipient) previous.getSecond();
                    // The old watcher is unlinked so the replaced binder's death is not reported.
                    // Any error here is wrapped and dropped so the new link still goes ahead.
                    try {
                        binder.unlinkToDeath(oldWatcher, 0);
                    } catch (Throwable throwable) {
                        ResultKt.createFailure(throwable);
                    }
                }
                // linkToDeath throws RemoteException if the binder is already dead; that case is
                // reported as LINK_TO_DEATH_FAILED.
                service.linkToDeath(watcher, 0);
                Pair entry = new Pair(service, watcher);
                binderHolder.element = entry;
                synchronized (tracker) {
                    // The binder is sent only if no newer connection arrived and no failure was
                    // claimed meanwhile. The check uses the same lock as claimFailure.
                    if (nextGeneration == tracker.generation && tracker.state == 0) {
                        Pair connected = new Pair(service, "");
                        ServiceCallsKt.sendOrDrop(callback, connected);
                    }
                }
            } catch (RemoteException remote) {
                BindFailureReporter.reportFailure(tracker, callback, BindFailure.LINK_TO_DEATH_FAILED);
            }
        } else {
            // A null binder is reported as a failure, and the generation is left unchanged.
            BindFailureReporter.reportFailure(tracker, callback, BindFailure.EMPTY_BINDER);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BindFailureReporter.reportFailure(tracker, callback, BindFailure.SERVICE_DISCONNECTED);
    }

    @Override
    public void onBindingDied(ComponentName name) {
        BindFailureReporter.reportFailure(tracker, callback, BindFailure.BINDING_DIED);
    }

    @Override
    public void onNullBinding(ComponentName name) {
        BindFailureReporter.reportFailure(tracker, callback, BindFailure.NULL_BINDING);
    }
}
