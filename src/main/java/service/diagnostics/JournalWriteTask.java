/*
 * Wraps one runtime-journal write as a Runnable for the journal's background executor. run hands
 * the captured values to RuntimeJournal.appendEntry.
 */
package service.diagnostics;

import android.content.Context;

/**
 * One queued journal write, carrying the time taken when it was queued.
 */
public final class JournalWriteTask implements Runnable {
    public final RuntimeJournal journal;
    public final Context context;
    public final RuntimeStage stage;
    public final String detail;
    /**
     * Taken by the caller at queue time and passed on unchanged, so a write that runs late keeps
     * its original time.
     */
    public final long occurredAtMs;

    public JournalWriteTask(RuntimeJournal journal, Context context, RuntimeStage stage, String detail, long occurredAtMs) {
        this.journal = journal;
        this.context = context;
        this.stage = stage;
        this.detail = detail;
        this.occurredAtMs = occurredAtMs;
    }

    @Override
    public void run() {
        journal.appendEntry(context, stage, detail, occurredAtMs);
    }
}
