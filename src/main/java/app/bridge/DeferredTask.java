/*
 * Runnable that invokes a Kotlin Function0 when run. The kind field is stored, but both branches
 * of run do the same thing.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

public final class DeferredTask implements Runnable {
    public final int kind; public final Function0 task;
    public DeferredTask(Function0 task, int kind) { this.kind = kind; this.task = task; }
    /**
     * Both kinds run the task.
     */
    @Override public final void run() { switch (kind) { case 0: this.task.invoke(); break; default: this.task.invoke(); break; } }
}
