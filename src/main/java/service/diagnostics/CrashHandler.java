package service.diagnostics;

import android.content.ContextWrapper;

/**
 * Default uncaught-exception handler: records the crash stage in the journal on the crashing
 * thread, then hands the exception on to the handler that was installed before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final ContextWrapper context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(ContextWrapper context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Synchronous: the process may die right after the previous handler runs.
            RuntimeJournal.instance.recordFromContext(context, RuntimeStage.PROCESS_CRASHED, RuntimeJournal.summarizeThrowable(throwable));
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
