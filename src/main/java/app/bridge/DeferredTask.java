package app.bridge;

import com.mivario.clash.service.RemoteService;

public final class DeferredTask implements Runnable {
    public final int kind; public final K2.a_2 task;
    public DeferredTask(K2.a_2 task, int kind) { this.kind = kind; this.task = task; }
    /**
     * Both kinds end by running the task; a kind other than 0 first reads
     * RemoteService.INITIAL_STATE.
     */
    @Override public final void run() { switch (kind) { case 0: this.task.b(); break; default: int calledFromService = RemoteService.INITIAL_STATE; this.task.b(); break; } }
}
