package app.vpn;

import app.worker.WorkerPool;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 reports whether token is still the pool's current flag and is active. Any other kind
 * calls tryAcquire.
 */
public final class PredicateSupplier implements Function0 {
    public final int kind;
    public final ActiveFlag token;
    public final WorkerPool pool;

    public PredicateSupplier(WorkerPool workerPool, ActiveFlag activeFlag, int i) {
        this.kind = i;
        this.pool = workerPool;
        this.token = activeFlag;
    }

    @Override
    public final Object invoke() {
        ActiveFlag activeFlag = this.token;
        WorkerPool workerPool = this.pool;
        switch (this.kind) {
            case 0:
                boolean z;
                // Reading under the pool's monitor checks current and active together.
                synchronized (workerPool) {
                    z = (ActiveFlag) workerPool.operation == activeFlag && activeFlag.active;
                }
                return Boolean.valueOf(z);
            default:
                return workerPool.tryAcquire(activeFlag);
        }
    }
}
