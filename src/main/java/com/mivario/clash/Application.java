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
        AppHolder.instance.getClass();
        AppHolder.application = this;
        RuntimeJournal runtimeJournal = RuntimeJournal.instance;
        // Only the first attach gets past this; later calls leave the journal and crash handler as
        // they are.
        if (!RuntimeJournal.writing.compareAndSet(false, true)) {
            return;
        }
        runtimeJournal.recordAsync(this, RuntimeStage.PROCESS_ATTACHED, null);
        // The previous default handler is handed to CrashHandler rather than dropped.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, defaultUncaughtExceptionHandler));
    }

    @Override
    public final void onLowMemory() {
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.LOW_MEMORY, null);
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int i) {
        // Maps the platform TRIM_MEMORY_* levels to names; any level not listed is recorded as
        // "other".
        RuntimeJournal.instance.recordAsync(this, RuntimeStage.TRIM_MEMORY, "memory:" + (i != 5 ? i != 10 ? i != 15 ? i != 20 ? i != 40 ? i != 60 ? i != 80 ? "other" : "complete" : "moderate" : "background" : "uiHidden" : "runningCritical" : "runningLow" : "runningModerate"));
        super.onTrimMemory(i);
    }
}
