/*
 * Function0 over a worker pool and an ActiveFlag. Kind 0 returns true only when the pool's
 * operation is this very flag and the flag is active, both read under the pool's lock. Any other
 * kind returns whatever pool.tryAcquire gives for the flag.
 */
package app.vpn;

import app.worker.WorkerPool;
import kotlin.jvm.functions.Function0;

public final class PredicateSupplier implements Function0 {
    public final int kind;
    public final ActiveFlag token;
    public final WorkerPool pool;

    public PredicateSupplier(WorkerPool pool, ActiveFlag token, int kind) {
        this.kind = kind;
        this.pool = pool;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        ActiveFlag activeFlag = this.token;
        WorkerPool workerPool = this.pool;
        switch (this.kind) {
            case 0:
                boolean current;
                synchronized (workerPool) {
                    current = workerPool.operation == activeFlag && activeFlag.active;
                }
                return Boolean.valueOf(current);
            default:
                return workerPool.tryAcquire(activeFlag);
        }
    }
}
