package queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * Runs actions off the caller's thread, at most `parallelism` at a time, in submission order. Idle
 * threads end after a few seconds, so a finished owner leaves none behind.
 */
public final class ActionQueue {
    public final ThreadPoolExecutor executor;

    public ActionQueue(int parallelism) {
        this.executor = new ThreadPoolExecutor(parallelism, parallelism, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        this.executor.allowCoreThreadTimeOut(true);
    }

    public void run(Function0 action) {
        executor.execute(action::invoke);
    }
}
