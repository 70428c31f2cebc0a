package service.diagnostics;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the single named daemon thread of a background executor: kind 0 the journal writer,
 * kind 1 the RemoteService scheduler.
 */
public final class BackgroundThreadFactory implements ThreadFactory {
    public final int kind;

    public BackgroundThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, kind == 0 ? "xxyun-runtime-journal" : "xxyun-remote-scheduler");
        thread.setDaemon(true);
        return thread;
    }
}
