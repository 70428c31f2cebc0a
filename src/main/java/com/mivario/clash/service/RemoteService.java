package com.mivario.clash.service;

import tasks.ScheduledTask;

import operations.ServiceCallback;
import app.vpn.ServiceOperation;

import runtime.PendingCall;
import runtime.RejectHandler;
import runtime.ServiceBinder;

import diagnostics.BackgroundThreadFactory;
import diagnostics.DiagnosticEvent;
import service.diagnostics.RuntimeJournal;

import context.ExecutionContext;

import concurrency.CoroutineScopeOwner;
import concurrency.CoroutineScopes;
import concurrency.DispatcherPool;
import concurrency.SupervisingJob;

import scope.BoundScope;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import composition.ContextCombiner;

public final class RemoteService extends Service implements CoroutineScopeOwner {
    public static final int DEFAULT_ID = 0;
    public final BoundScope scope = CoroutineScopes.scopeOf(ContextCombiner.combine(new SupervisingJob(), DispatcherPool.DEFAULT));
    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new BackgroundThreadFactory(1));
    public final RejectHandler handler =
            new RejectHandler(new ServiceCallback(this, 4), new ServiceOperation(7));
    public final ServiceBinder binder = new ServiceBinder(this);

    @Override
    public ExecutionContext getCoroutineContext() {
        return scope.context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        RuntimeJournal.INSTANCE.recordAsync(this, DiagnosticEvent.REMOTE_SERVICE_BOUND, null);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeJournal.INSTANCE.recordAsync(this, DiagnosticEvent.REMOTE_SERVICE_CREATED, null);
    }

    @Override
    public void onDestroy() {
        // Take the pending call, cancel its timeout and report that the service went away.
        PendingCall pending;
        // Takes and clears the pending call under the handler lock, so it is finished at most once
        // here.
        synchronized (handler) {
            pending = (PendingCall) handler.pending;
            if (pending != null) {
                handler.pending = null;
            }
        }
        if (pending != null) {
            ScheduledTask timeout = pending.timeout;
            if (timeout != null) {
                ((ScheduledFuture<?>) timeout.future).cancel(false);
            }
            String reason = "service-destroyed:".concat(pending.request.id);
            try {
                ((ServiceOperation) handler.operation).report(reason);
            } catch (Throwable ignored) {
            }
        }
        RuntimeJournal.INSTANCE.recordAsync(this, DiagnosticEvent.REMOTE_SERVICE_DESTROYED, null);
        // Runs after the pending call is settled; queued tasks are dropped.
        executor.shutdownNow();
        super.onDestroy();
    }
}
