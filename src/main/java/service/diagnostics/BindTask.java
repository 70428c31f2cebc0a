/*
 * A no-argument task whose mode is fixed by kind. Kind 1 runs a ServiceInitAction only when the
 * TransactionTracker allows the CommitAttempt, and flags completion when it ran. Kind 0 converts a
 * binder with the handle's binderAdapter and publishes it into the handle's connectionState,
 * paired with the second value of the given pair.
 */
package service.diagnostics;

import app.bridge.TransactionTracker;
import app.aidl.CommitAttempt;
import app.vpn.ServiceInitAction;

import android.os.IBinder;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class BindTask implements Function0 {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object target;
    public final Ref.BooleanRef completion;

    @Override
    public final Object invoke() {
        if (kind != 0) {
            TransactionTracker tracker = (TransactionTracker) owner;
            CommitAttempt transaction = (CommitAttempt) payload;
            ServiceInitAction action = (ServiceInitAction) target;
            if (tracker.canCommit(transaction)) {
                action.invoke();
                // completion is set only when the action ran, so the caller can tell a skipped
                // action from a run one.
                this.completion.element = true;
            }
            return Unit.INSTANCE;
        }
        VpnServiceHandle handle = (VpnServiceHandle) owner;
        IBinder binder = (IBinder) payload;
        Pair unpacked = (Pair) target;
        try {
            MutableStateFlow state = handle.connectionState;
            Pair result = new Pair(handle.binderAdapter.invoke(binder), unpacked.getSecond());
            // compareAndSet from null publishes only the first conversion; if a value is already
            // present, the new pair is dropped.
            state.compareAndSet(null, result);
        } catch (Throwable throwable) {
            String message = "Service binder conversion failed: " + throwable.getClass().getSimpleName();
            AppHolder.logMessage(message);
            // In kind 0 the completion flag marks a failed conversion, not a success. Only the
            // exception's class name is logged.
            this.completion.element = true;
        }
        return Unit.INSTANCE;
    }


    public BindTask(Object owner, Object payload, Object target, Ref.BooleanRef completion, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.target = target;
        this.completion = completion;
    }
}
