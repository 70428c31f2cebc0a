/*
 * Hooks process start and the memory callbacks into the runtime journal. On attach it publishes
 * the application through AppHolder. Only the first caller to flip RuntimeJournal.writing records
 * PROCESS_ATTACHED and installs a CrashHandler built around the previous default handler. Each
 * memory callback records its stage before the framework's own handling runs.
 */
package com.mivario.clash;

import service.diagnostics.AppHolder;
import service.diagnostics.CrashHandler;
import service.diagnostics.RuntimeJournal;
import service.diagnostics.RuntimeStage;

import android.content.Context;

public final class Application extends android.app.Application {
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppHolder.application = this;
        // AppHolder.application is set before this check, so it is refreshed on every attach, but
        // compareAndSet lets only one attach record and install a handler, so no second crash
        // handler is stacked.
        if (!RuntimeJournal.writing.compareAndSet(false, true)) {
            return;
        }
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.PROCESS_ATTACHED, null);
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, previousHandler));
    }

    @Override
    public final void onLowMemory() {
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.LOW_MEMORY, null);
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        // Maps the level to a label: TRIM_MEMORY_UI_HIDDEN, for example, gives "memory:uiHidden",
        // and any level not listed gives "memory:other".
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.TRIM_MEMORY, "memory:" + (level != TRIM_MEMORY_RUNNING_MODERATE ? level != TRIM_MEMORY_RUNNING_LOW ? level != TRIM_MEMORY_RUNNING_CRITICAL ? level != TRIM_MEMORY_UI_HIDDEN ? level != TRIM_MEMORY_BACKGROUND ? level != TRIM_MEMORY_MODERATE ? level != TRIM_MEMORY_COMPLETE ? "other" : "complete" : "moderate" : "background" : "uiHidden" : "runningCritical" : "runningLow" : "runningModerate"));
        super.onTrimMemory(level);
    }
}
