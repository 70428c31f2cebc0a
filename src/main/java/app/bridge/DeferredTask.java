package app.bridge;

import com.mivario.clash.service.RemoteService;

import kotlin.jvm.functions.Function0;

public final class DeferredTask implements Runnable {
    public final int kind; public final Function0 task;
    public DeferredTask(Function0 task, int kind) { this.kind = kind; this.task = task; }
    /**
     * Both kinds end by running the task; a kind other than 0 first reads
     * RemoteService.initMarker.
     */
    @Override public final void run() { switch (kind) { case 0: this.task.invoke(); break; default: int calledFromService = RemoteService.initMarker; this.task.invoke(); break; } }
}
