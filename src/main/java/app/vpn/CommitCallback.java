package app.vpn;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Routes a commit through commitIfCurrent for this connection. Id 1 passes true and the others
 * pass false.
 */
public final class CommitCallback implements Function1 {
    public final int kind;
    public final BinderRecord connection;

    public CommitCallback(BinderRecord binderRecord, int i) {
        this.kind = i;
        this.connection = binderRecord;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Function0 commit = (Function0) obj;
                Intrinsics.checkNotNullParameter(commit, "commit");
                Boolean invoke = VpnServiceController.binderRegistry.commitIfCurrent(this.connection, false, commit);
                return invoke;
            case 1:
                Function0 commit2 = (Function0) obj;
                Intrinsics.checkNotNullParameter(commit2, "commit");
                Boolean invoke2 = VpnServiceController.binderRegistry.commitIfCurrent(this.connection, true, commit2);
                return invoke2;
            default:
                // The default id skips the null check, so a null commit reaches commitIfCurrent.
                Function0 commit3 = (Function0) obj;
                Boolean invoke3 = VpnServiceController.binderRegistry.commitIfCurrent(this.connection, false, commit3);
                return invoke3;
        }
    }

    /**
     * The disconnect job's dispatcher: runs the task only while this connection is current.
     */
    public final Object dispatch(Function0 task) {
        return invoke(task);
    }
}
