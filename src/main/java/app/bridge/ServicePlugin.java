/*
 * Binds the service method channel to Flutter and routes each call into a ServiceMethodTask.
 * Attaching replaces the call registry, lock and coroutine scope, installs a fresh ActiveFlag as
 * the worker pool's operation, and opens the channel. Detaching unregisters the handler, releases
 * the held channel handle, closes the lease at most once and cancels the scope. onMethodCall
 * filters out unknown names, registers a BridgeRequest whose outcome reaches Flutter through
 * ServiceStateAction, and runs the task on the calling thread. postToFlutter moves disconnect
 * forwarding onto the main looper while a lease exists.
 */
package app.bridge;

import app.config.BridgeErrorReporter;
import app.dispatch.FlutterPostTask;
import app.reply.ServiceStateAction;
import app.state.ServiceLock;
import app.tasks.CoroutineUtils;
import app.vpn.ActiveFlag;
import app.vpn.ChannelHandle;
import app.vpn.VpnServiceController;
import app.worker.WorkerPool;

import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.sync.Semaphore;
import kotlinx.coroutines.sync.SemaphoreKt;

import service.diagnostics.AppHolder;

public final class ServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public CoroutineScope scope;
    public ServiceBridge callRegistry;
    public ActiveFlag activeLease;
    public volatile TimeoutToken monitor;
    public ServiceLock serviceLock;
    public final TransactionTracker disconnectTracker;
    public ChannelHandle releaseHandle;
    public MethodChannel flutterMethodChannel;
    public final Semaphore eventSemaphore;

    public ServicePlugin() {
        // A SupervisorJob keeps one failed request coroutine from cancelling the others in the
        // scope, and the work runs on the Default dispatcher.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
        this.callRegistry = new ServiceBridge(new BridgeErrorReporter(2));
        this.serviceLock = new ServiceLock(9);
        this.disconnectTracker = new TransactionTracker(1);
        this.eventSemaphore = SemaphoreKt.Semaphore(10, 0);
    }

    /**
     * Does nothing without a lease, so before attach or after detach the callback is never handed
     * to a task.
     */
    public final void postToFlutter(String disconnectMessage, Function1 callback) {
        FlutterPostTask task;
        ActiveFlag lease = this.activeLease;
        if (lease != null) {
            task = new FlutterPostTask(callback, lease, this, disconnectMessage);
            // The task is posted to the main looper so that it runs on the main thread, where
            // Flutter method channels are used.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        // These are the same seven names that ServiceMethodTask dispatches on; any other name gets
        // notImplemented without touching the registry.
        List<String> supported = CoroutineUtils.asList(new String[]{"init", "shutdown", "invokeAction", "getRunTime", "syncState", "start", "stop"});
        String method = call.method;
        if (!supported.contains(method)) {
            result.notImplemented();
            return;
        }
        
        ServiceBridge registry = this.callRegistry;
        ServiceStateAction action = new ServiceStateAction(result, 1);
        
        registry.getClass();
        BridgeRequest req = new BridgeRequest(registry, method, action);
        boolean added = false;
        // The request is added to the registry only while registry.attached is false; otherwise it
        // is settled at once as detached. If settling left it no longer pending, the isPending
        // check below skips the task.
        synchronized (registry) {
            if (!registry.attached) {
                added = ((LinkedHashSet) registry.registry).add(req);
            }
        }
        if (!added) {
            registry.settle(req, new Failure("SERVICE_BRIDGE_DETACHED", "Android service bridge is detached"));
        }
        
        ServiceMethodTask task = new ServiceMethodTask(this, call, req);
        if (!req.isPending()) {
            return;
        }
        // The task runs synchronously on the channel's thread. Anything it throws, such as a bad
        // syncState argument, completes the request with that error instead of escaping to
        // Flutter.
        try {
            task.invoke();
        } catch (Throwable error) {
            req.completeWithError(error, null);
        }
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        // An attach while already attached first retires the old registry and cancels the old
        // scope, so calls tied to them cannot outlive the new binding.
        this.callRegistry.detach();
        CoroutineScopeKt.cancel(this.scope, (CancellationException) null);
        this.callRegistry = new ServiceBridge(new BridgeErrorReporter(2));
        this.serviceLock = new ServiceLock(9);
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
        WorkerPool pool = VpnServiceController.workerPool;
        ActiveFlag lease;
        // The new lease is stored in the pool under the pool lock before it is published on the
        // plugin.
        synchronized (pool) {
            lease = new ActiveFlag();
            pool.operation = lease;
        }
        this.activeLease = lease;
        this.flutterMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "de.vpjs.xxyun/service");
        this.flutterMethodChannel.setMethodCallHandler(this);
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        this.callRegistry.detach();
        MethodChannel channel = this.flutterMethodChannel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
            // The handle is cleared after being returned to the controller, so a later detach does
            // not release it twice.
            ChannelHandle handle = this.releaseHandle;
            if (handle != null) {
                VpnServiceController.releaseToken(handle);
            }
            this.releaseHandle = null;
            ActiveFlag leaseToClose = this.activeLease;
            boolean shouldClose = false;
            if (leaseToClose != null) {
                WorkerPool pool = VpnServiceController.workerPool;
                // The flag is flipped under the pool lock, so the closing coroutine is launched
                // for a given lease only once, even if detach runs again. That coroutine runs on
                // the AppHolder scope, so it outlives the cancelled plugin scope.
                synchronized (pool) {
                    if (!leaseToClose.active) {
                        leaseToClose.active = true;
                        shouldClose = true;
                    }
                }
                if (shouldClose) {
                    BuildersKt.launch(AppHolder.instance, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new app.vpn.RuntimeCoroutine(leaseToClose, null, 0));
                }
            }
            this.activeLease = null;
            CoroutineScopeKt.cancel(this.scope, (CancellationException) null);
        } else {
            // Reached when detach comes without a prior attach having created the channel.
            Intrinsics.throwUninitializedPropertyAccessException("flutterMethodChannel");
            throw null;
        }
    }
}
