/*
 * Wraps a commit task so that it runs through binderRegistry.commitIfCurrent for one BinderRecord
 * and returns that call's Boolean. The kind set at construction only decides the second argument:
 * kind 1 passes true, and kind 0 or any other value passes false.
 */
package app.vpn;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CommitCallback implements Function1 {
    /**
     * ServiceDeathRecipient builds its callback with kind 1, so every commit that goes through
     * that callback passes true to commitIfCurrent.
     */
    public final int kind;
    public final BinderRecord connection;

    public CommitCallback(BinderRecord connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                Function0 commit = (Function0) value;
                Intrinsics.checkNotNullParameter(commit, "commit");
                Boolean committed = VpnServiceController.binderRegistry.commitIfCurrent(this.connection, false, commit);
                return committed;
            case 1:
                Function0 commit2 = (Function0) value;
                Intrinsics.checkNotNullParameter(commit2, "commit");
                Boolean committed2 = VpnServiceController.binderRegistry.commitIfCurrent(this.connection, true, commit2);
                return committed2;
            default:
                Function0 commit3 = (Function0) value;
                Boolean committed3 = VpnServiceController.binderRegistry.commitIfCurrent(this.connection, false, commit3);
                return committed3;
        }
    }

    /**
     * The disconnect job's dispatcher: runs the task only while this connection is current.
     */
    public final Object dispatch(Function0 task) {
        // Forwards to invoke, so the kind given at construction also picks the commitIfCurrent
        // flag for dispatched tasks.
        return invoke(task);
    }
}
