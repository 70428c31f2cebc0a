/*
 * Carries out one service bridge call, or forwards one service disconnect to Flutter, depending on
 * which constructor built it. For a call, invoke switches on the method name. init, shutdown,
 * invokeAction, getRunTime and syncState launch coroutines through CoroutineUtils.launchRequest,
 * which settle the BridgeRequest later. start and stop act on ServiceRuntime, its NestedBitSet
 * and, when present, the engine's ServiceHost, and they complete the request through a
 * ResultCallback. For a disconnect, it needs an active lease, suppresses a repeat of the same
 * classified message within 1.5 s using the plugin's tracker, and sends anything else over the
 * plugin's channel. Exceptions from call handling reach ServicePlugin.onMethodCall.
 */
package app.bridge;

import app.attempt.AttemptToken;
import app.core.ServiceInitCoroutine;
import app.core.ServiceRuntimeCheck;
import app.core.SyncStateCoroutine;
import app.json.SharedStateDecoder;
import app.provider.ValueHolder;
import app.state.ServiceLock;
import app.tasks.CoroutineUtils;
import app.util.AppUtils;
import app.vpn.ActiveFlag;
import app.vpn.FlutterStopTask;
import app.vpn.NestedBitSet;
import app.vpn.RangeSearchAction;
import app.vpn.ServiceOperation;
import app.vpn.ServiceRuntime;
import app.vpn.ServiceState;
import app.vpn.StartOutcomeCallback;
import app.vpn.StartTimeout;
import app.vpn.VpnServiceController;
import app.worker.WorkerPool;

import android.app.Activity;
import android.net.VpnService;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.mivario.clash.Application;
import com.mivario.clash.models.SharedState;
import com.mivario.clash.service.models.VpnOptions;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.Reference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import service.diagnostics.AppHolder;

public final class ServiceMethodTask implements Function0 {
    /**
     * Mode 0 dispatches a bridge MethodCall and mode 1 forwards a disconnect message. Each
     * constructor fixes the mode, and the mode decides how argument and result are cast.
     */
    public final int mode;
    public final Object argument;
    public final ServicePlugin plugin;
    public final Object result;

    /**
     * In mode 1, argument is the lease to check and result is the disconnect text.
     */
    public ServiceMethodTask(ActiveFlag argument, ServicePlugin plugin, String result) {
        this.mode = 1;
        this.argument = argument;
        this.plugin = plugin;
        this.result = result;
    }

    /**
     * Results reach the BridgeRequest either right away, through fail or a ResultCallback, or
     * later from a launched coroutine. The returned Unit carries nothing.
     */
    private final Object handleCall() {
        ServicePlugin plugin = this.plugin;
        MethodCall argument = (MethodCall) this.argument;
        BridgeRequest result = (BridgeRequest) this.result;
        String method = argument.method;
        // Cleared only by start, when the armed timeout no longer belongs to the current pending
        // request.
        int isCurrent = 1;
        // Shared by shutdown, which stores the prepared holder here, and by start, which stores
        // the VpnService.prepare result here. Only one case runs per call, so it is null on entry
        // to each.
        Object prepared = null;
        switch (method) {
            case "init":
                ActiveFlag lease = plugin.activeLease;
                // Without a lease (set in onAttachedToEngine and cleared on detach), init fails at
                // once instead of launching.
                if (lease == null) {
                    result.fail("SERVICE_INIT_UNAVAILABLE", "Android service event listener is unavailable");
                    break;
                } else {
                    CoroutineUtils.launchRequest(plugin.scope, result, plugin.serviceLock, null, new ServiceInitCoroutine(plugin, lease, result, null, 2), 8);
                    break;
                }
            case "shutdown":
                ServiceLock lock = plugin.serviceLock;
                // Only the first shutdown claims the lock: it snapshots the entries into a list
                // and marks the lock as held by storing the holder. While holder is set, later
                // shutdowns leave prepared null and fail as busy.
                synchronized (lock) {
                    if (lock.holder == null) {
                        // The list is built from the entries as they are while this shutdown holds
                        // the lock.
                        List entries = CollectionsKt.toList((LinkedHashSet) lock.entries);
                        prepared = new ValueHolder(entries, 19);
                        lock.holder = prepared;
                    }
                }
                if (prepared == null) {
                    result.fail("SERVICE_BRIDGE_BUSY", "Android service bridge is shutting down");
                    break;
                } else {
                    CoroutineUtils.launchRequest(plugin.scope, result, null, null, new ServiceInitCoroutine((ValueHolder) prepared, plugin, lock, result, null), 12);
                    break;
                }
            case "invokeAction":
                ActiveFlag active = plugin.activeLease;
                // Shared between the launched SubmitSuspend and StopTunAction code 0, which reads
                // the submission failure from this same state.
                ServiceActionState actionState = new ServiceActionState();
                CoroutineUtils.launchRequest(plugin.scope, result, null, 
                    new StopTunAction(0, actionState, ServiceActionState.class, "failure", "failure()Lcom/mivario/clash/plugins/ServiceMethodReplies$Outcome$Failure;", 0, 0, 0), 
                    new SubmitSuspend(argument, actionState, result, active, plugin, null), 4);
                break;
            case "getRunTime":
                // While the lifecycle is PENDING, no runtime query is launched and the request
                // fails at once.
                if (ServiceRuntime.state.getValue() == ServiceState.PENDING) {
                    result.fail("SERVICE_RUNTIME_UNAVAILABLE", "Android service lifecycle operation is still pending");
                    break;
                } else {
                    CoroutineUtils.launchRequest(plugin.scope, result, null, null, new ServiceRuntimeCheck(result, null, 1), 12);
                    break;
                }
            case "syncState":
                Object arguments = argument.arguments;
                // syncState needs a JSON string argument. A null or non-string argument throws,
                // and onMethodCall turns that into a request error.
                Intrinsics.checkNotNull(arguments);
                String json = (String) arguments;
                SharedState state = (SharedState) new SharedStateDecoder().decode(SharedState.class, json);
                // A decode that yields null fails the call by exception instead of syncing an
                // empty state.
                if (state == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                CoroutineUtils.launchRequest(plugin.scope, result, plugin.serviceLock, null, new SyncStateCoroutine(2, null, state, result), 8);
                break;
            case "start":
                ResultCallback resultCallback = new ResultCallback(result, 0);
                NestedBitSet bitSet = ServiceRuntime.bitSet;
                AttemptToken attemptToken;
                // Each start bumps the attempt counter and installs a fresh AttemptToken under the
                // bitSet lock. The no-options and VpnService branches below hand the token back
                // with releaseAttempt before answering UNAVAILABLE; on the host path it travels
                // inside StartOutcomeCallback.
                synchronized (bitSet) {
                    bitSet.bits += 1L;
                    attemptToken = new AttemptToken(20);
                    bitSet.child = attemptToken;
                }
                VpnOptions vpnOptions = ServiceRuntime.settings.getVpnOptions();
                if (vpnOptions == null) {
                    bitSet.releaseAttempt(attemptToken);
                    resultCallback.invoke(RequestOutcome.UNAVAILABLE);
                    break;
                }
                FlutterEngine engine = ServiceRuntime.getEngine();
                ServiceHost host = null;
                // The ServiceHost plugin is looked up on the running engine. With no engine, or no
                // such plugin, the direct VpnService path further down is taken instead.
                if (engine != null) {
                    host = (ServiceHost) engine.getPlugins().get(ServiceHost.class);
                }
                if (host != null) {
                    boolean useVpn = vpnOptions.getEnable();
                    StartOutcomeCallback callback = new StartOutcomeCallback(vpnOptions, attemptToken, resultCallback, 0);
                    WorkerPool pool = host.workerPool;
                    RequestKey previousKey = null;
                    // The key of any request already pending is read first. Further down it is
                    // passed to repoint, and its pendingFlags entry is removed.
                    synchronized (pool) {
                        PendingRequest current = (PendingRequest) pool.pending;
                        if (current != null) {
                            previousKey = current.request;
                        }
                    }
                    RequestSettledListener listener = new RequestSettledListener(host, callback);
                    PendingRequest previous;
                    RequestKey requestKey;
                    PendingRequest pending;
                    // Swapping in the new PendingRequest under the pool lock makes this start the
                    // current one. The older request is then cancelled as SUPERSEDED outside the
                    // lock.
                    synchronized (pool) {
                        previous = (PendingRequest) pool.pending;
                        requestKey = new RequestKey();
                        pending = new PendingRequest(requestKey, listener);
                        pool.pending = pending;
                    }
                    pool.cancel(previous, RequestOutcome.SUPERSEDED);
                    // Arms the 120 s timeout; on failure the request is finished as unavailable.
                    armTimeout:
                    {
                        TimeoutHandle timeout;
                        try {
                            timeout = (TimeoutHandle) ((RangeSearchAction) pool.service).invoke(120000L, new StartTimeout(pool, pending, 4));
                        } catch (Throwable error) {
                            // The error is then handed to pool.operation, and any failure there is
                            // swallowed. Execution resumes after the block with requestKey set to
                            // the pending key, so pendingFlags is still written for it.
                            pool.finish(pending.request, RequestOutcome.UNAVAILABLE);
                            try {
                                ((ServiceOperation) pool.operation).invoke(error);
                            } catch (Throwable ignored) { }
                            requestKey = pending.request;
                            break armTimeout;
                        }
                        // Another start may have replaced pool.pending while the timeout was armed
                        // outside the lock. The handle is attached only if the current request
                        // still has this key.
                        synchronized (pool) {
                            PendingRequest current = (PendingRequest) pool.pending;
                            if (current != null) {
                                if (!current.request.equals(requestKey)) {
                                    current = null;
                                }
                                if (current != null) {
                                    current.timeoutHandle = timeout;
                                } else {
                                    isCurrent = 0;
                                }
                            } else {
                                isCurrent = 0;
                            }
                        }
                        // A timeout armed for a request that is no longer current is cancelled by
                        // removing its DeferredTask from the owning host's handler, so it cannot
                        // fire against the replacement.
                        if (isCurrent == 0) {
                            ServiceHost timeoutHost = (ServiceHost) timeout.first;
                            DeferredTask timeoutTask = (DeferredTask) timeout.second;
                            timeoutHost.handler.removeCallbacks(timeoutTask);
                        }
                    }
                    
                    // Records, per request key, whether VPN mode was enabled for this start.
                    host.pendingFlags.put(requestKey, useVpn);
                    if (previousKey != null) {
                        boolean movedPermission = ServiceHost.repoint(host.permissionRequestCodes, previousKey, requestKey);
                        boolean movedConsent = ServiceHost.repoint(host.consentRequestCodes, previousKey, requestKey);
                        host.pendingFlags.remove(previousKey);
                        // If either repoint call reports true, no new permission prompt is issued
                        // here and the request is left pending.
                        if (movedPermission || movedConsent) break;
                    }
                    final Map requestCodes = host.permissionRequestCodes;
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, the
                    // request is resolved at once.
                    if (Build.VERSION.SDK_INT >= 33) {
                        Application application = AppHolder.application;
                        Intrinsics.checkNotNull(application);
                        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission
                        // is held. The prompt is shown only when it is not granted and the host
                        // has not asked yet; otherwise the request resolves.
                        if (ActivityCompat.checkSelfPermission(application, "android.permission.POST_NOTIFICATIONS") != 0 && !host.permissionAsked) {
                            Reference activityRef = host.activityRef;
                            Activity activity;
                            if (activityRef != null) {
                                activity = (Activity) activityRef.get();
                            } else {
                                activity = null;
                            }
                            // The prompt needs a live Activity. With no reference, or a cleared
                            // one, the pending request is rejected.
                            if (activity == null) {
                                pool.rejectPending(requestKey);
                                break;
                            }
                            // The request code maps the permission result back to this request
                            // key. If requestPermissions throws, the mapping is dropped and the
                            // request is rejected.
                            int reqCode = host.nextRequestCode();
                            requestCodes.put(reqCode, requestKey);
                            try {
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, reqCode);
                            } catch (Exception e) {
                                requestCodes.remove(reqCode);
                                pool.rejectPending(requestKey);
                            }
                            break;
                        }
                        host.resolve(requestKey);
                        break;
                    } else {
                        host.resolve(requestKey);
                        break;
                    }
                } else {
                    // Without a ServiceHost, consent comes from VpnService.prepare, which returns
                    // an Intent when the user must still approve and null when VPN access is
                    // already granted. A start with VPN disabled skips prepare and keeps prepared
                    // null.
                    try {
                        if (vpnOptions.getEnable()) {
                            Application application = AppHolder.application;
                            Intrinsics.checkNotNull(application);
                            prepared = VpnService.prepare(application);
                        }
                    } catch (Throwable error) {
                        // Only the exception's simple class name is logged; then the token is
                        // released and UNAVAILABLE is reported.
                        AppHolder app = AppHolder.instance;
                        StringBuilder sb = new StringBuilder("VPN preparation failed: ");
                        sb.append(error.getClass().getSimpleName());
                        app.getClass();
                        AppHolder.logMessage(sb.toString());
                        bitSet.releaseAttempt(attemptToken);
                        resultCallback.invoke(RequestOutcome.UNAVAILABLE);
                        break;
                    }
                    // A non-null Intent means consent is still needed. This path reports
                    // UNAVAILABLE without launching that Intent.
                    if (prepared != null) {
                        bitSet.releaseAttempt(attemptToken);
                        resultCallback.invoke(RequestOutcome.UNAVAILABLE);
                        break;
                    } else {
                        // Consent is in place, so the service is started with this attempt's token
                        // and AUTHORIZED is reported.
                        ServiceRuntime.startVpn(vpnOptions, attemptToken);
                        resultCallback.invoke(RequestOutcome.AUTHORIZED);
                        break;
                    }
                }
            case "stop":
                // Mode 1 makes stop complete the request with a Boolean.
                ResultCallback stopCallback = new ResultCallback(result, 1);
                NestedBitSet stopBitSet = ServiceRuntime.bitSet;
                // The snapshot is taken before the host is released, and FlutterStopTask gets it
                // together with the Boolean-completing callback.
                RequestId stopId = stopBitSet.takeSnapshot();
                ServiceHost stopHost = null;
                FlutterEngine stopEngine = ServiceRuntime.getEngine();
                if (stopEngine != null) {
                    stopHost = (ServiceHost) stopEngine.getPlugins().get(ServiceHost.class);
                }
                // The host is released before the stop coroutine is launched. The coroutine runs
                // on the AppHolder scope rather than the plugin scope, so cancelling the plugin
                // scope on detach does not cancel it.
                if (stopHost != null) {
                    stopHost.release();
                }
                BuildersKt.launch(AppHolder.instance, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FlutterStopTask(stopCallback, stopId, null));
                break;
            default:
                // onMethodCall checks the same seven names first and answers notImplemented for
                // any others.
                throw new IllegalStateException("Unsupported service method");
        }
        return Unit.INSTANCE;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Mode 0 handles a bridge call; any other mode runs the disconnect forwarder below.
        return switch (this.mode) {
            case 0 -> handleCall();
            default -> {
                ActiveFlag lease = (ActiveFlag) this.argument;
                ServicePlugin plugin = this.plugin;
                String message = (String) this.result;
                Intrinsics.checkNotNullParameter(lease, "lease");
                // A message is forwarded only while the worker pool still reports the lease as
                // active; otherwise it is dropped without a log line.
                if (VpnServiceController.workerPool.isLeaseActive(lease)) {
                    int duplicate;
                    String key;
                    // Deduplication runs under the tracker lock. The message is classified into a
                    // key, and invoking tracker.entries supplies the current time value.
                    synchronized (plugin.disconnectTracker) {
                        Intrinsics.checkNotNullParameter(message, "message");
                        key = AppUtils.classifyErrorMessage(message);
                        TransactionTracker tracker = plugin.disconnectTracker;
                        long now = ((Number) ((Function0) tracker.entries).invoke()).longValue();
                        if (key.equals(tracker.lastKey)) {
                            long last = tracker.version;
                            // A message with the same key as the last forwarded one, arriving
                            // within 1500 ms of it, is a duplicate; Long.MIN_VALUE means nothing
                            // has been recorded. For example, with the last one at 10000, a repeat
                            // at 11200 (gap 1200) is suppressed, while a repeat at 11600 (gap
                            // 1600) is forwarded and becomes the new last.
                            if (last != Long.MIN_VALUE && now - last < 1500L) {
                                duplicate = 1;
                            } else {
                                duplicate = 0;
                            }
                        } else {
                            duplicate = 0;
                        }
                        // Only forwarded messages update the last key and time, so a burst of
                        // repeats is measured from the first forwarded one, not the latest.
                        if (duplicate == 0) {
                            tracker.lastKey = key;
                            tracker.version = now;
                        }
                    }
                    if (duplicate != 0) {
                        StringBuilder sb = new StringBuilder("Suppress duplicate service disconnect: ");
                        sb.append(AppUtils.classifyErrorMessage(message));
                        AppHolder.logMessage(sb.toString());
                        yield Unit.INSTANCE;
                    }
                    
                    StringBuilder sb2 = new StringBuilder("Forward service disconnect to Flutter: ");
                    sb2.append(AppUtils.classifyErrorMessage(message));
                    AppHolder.logMessage(sb2.toString());
                    MethodChannel channel = plugin.flutterMethodChannel;
                    if (channel != null) {
                        // The full message, not its classified key, is sent as the crash call;
                        // DisconnectCallback only logs the reply.
                        channel.invokeMethod("crash", message, new DisconnectCallback());
                    } else {
                        // The call throws here when the channel field was never set by
                        // onAttachedToEngine.
                        Intrinsics.throwUninitializedPropertyAccessException("flutterMethodChannel");
                        throw null;
                    }
                }
                yield Unit.INSTANCE;
            }
        };
    }

    /**
     * Mode 0 constructor, used by ServicePlugin.onMethodCall for each accepted call.
     */
    public ServiceMethodTask(ServicePlugin plugin, MethodCall argument, BridgeRequest result) {
        this.mode = 0;
        this.plugin = plugin;
        this.argument = argument;
        this.result = result;
    }
}
