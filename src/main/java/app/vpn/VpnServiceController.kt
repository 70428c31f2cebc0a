package app.vpn

import android.os.IBinder
import android.os.RemoteException
import app.bridge.ServicePlugin
import app.bridge.TransportFailureHandler
import app.core.InvokeCallback
import app.core.ServiceCoroutine
import app.provider.ValueHolder
import app.util.foldResult
import app.util.runServiceCall
import app.util.toServiceResult
import app.worker.WorkerPool
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import service.diagnostics.AppHolder
import service.diagnostics.ServiceInstanceIdentity
import service.diagnostics.VpnServiceHandle

object VpnServiceController : app.aidl.BindingShutdown {

    @JvmField
    val requestTracker = RequestTracker()

    @JvmField
    val serviceSlot = ValueHolder(12, false)

    @JvmField
    val workerPool = WorkerPool(4)

    // Each record's binder and the death recipient linked to it (ServiceOperation kinds 1 and 0).
    @JvmField
    val registry = linkedMapOf<BinderRecord, Pair<IBinder, IBinder.DeathRecipient>>()

    @JvmField
    val binderRegistry = BinderRegistry(ServiceOperation(0))

    /**
     * The service is created on the first getService call, and the default lazy mode is
     * synchronized, so concurrent first callers share one instance.
     */
    private val lazyService = lazy(::buildService)

    @JvmStatic
    fun getService(): VpnServiceHandle = lazyService.value

    /**
     * Calling shutdown before any other use still constructs the service just to close it.
     */
    @JvmStatic
    fun shutdown() = getService().close()

    suspend fun warmUp() = getService().let { service ->
        foldResult(runCatching { withTimeout(5000L) { service.warmUp() } })
    }

    suspend fun requestWithTimeout(
        method: String,
        onAttemptSubmitted: () -> Unit,
        isDone: (() -> Unit) -> Unit,
        transportFailureHandler: TransportFailureHandler,
        reply: ContinuationResumer,
    ) = ArrayList<Any?>().let { collected ->
        runCatching {
            getService().request(5000L) {
                handle(it, method, onAttemptSubmitted, isDone, transportFailureHandler, reply, collected)
            }
        }
    }

    suspend fun invokeWithTimeout(
        method: String,
        argument: String,
        identity: ServiceInstanceIdentity,
        callback: InvokeCallback,
        listener: () -> Unit,
    ) = ArrayList<Any?>().let { collected ->
        val service = getService()
        // withTimeout throws TimeoutCancellationException after 5000 ms; runCatching turns that
        // and any other error into a failed Result instead of throwing.
        runCatching {
            withTimeout(5000L) {
                service.invoke(method, argument, identity, collected, listener, callback)
            }
        }
    }

    @JvmName("setVpnEnabled")
    suspend fun setVpnEnabled(enabled: Boolean) = getService().let { service ->
        runCatching { withTimeout(5000L) { service.setVpnEnabled(enabled) } }
    }

    suspend fun executeWithTimeout(key: Any?, replyHandler: ReplyHandler) =
        workerPool.execute(key) { replyHandler.handle() }

    suspend fun startService(options: VpnOptions, delay: Long, identity: ServiceInstanceIdentity): ServiceResult {
        val result = toServiceResult(
            runServiceCall(requestTracker, { it.awaitReady() }, { it.start(options, delay, identity) })
        )
        if (result is ServiceFailure) {
            // Only the exception class name is logged, not its message.
            AppHolder.log("Start service result failed: ${result.error.javaClass.simpleName}")
        }
        return result
    }

    suspend fun stopService(identity: ServiceInstanceIdentity): ServiceResult {
        val result = toServiceResult(
            runServiceCall(requestTracker, { it.awaitReady() }, { it.stop(identity) })
        )
        if (result is ServiceFailure) {
            AppHolder.log("Stop service result failed: ${result.error.javaClass.simpleName}")
        }
        return result
    }

    @JvmName("updateNotification")
    suspend fun updateNotification(params: NotificationParams) = getService().let { service ->
        runCatching { withTimeout(5000L) { service.updateNotification(params) } }
    }

    // Drops the current binding, but only while it still belongs to the given token.
    @JvmStatic
    fun releaseToken(token: ChannelHandle) {
        // Reading and clearing the slot under one lock means a binding stored by another caller
        // that also locks serviceSlot cannot be lost between the token check and the reset.
        var released = false
        synchronized(serviceSlot) {
            val binding = serviceSlot.value as ServiceRef?
            if (binding?.token == token) {
                serviceSlot.value = null
                released = true
            }
        }
        // The service's events stop with the listener; an unbound service is left alone.
        if (released) {
            getService().connectionState.value?.first?.let { service ->
                runCatching {
                    service.setChunkReceiver(null)
                    service.onEnabledChanged(false)
                }
            }
        }
    }

    /**
     * Flutter `init`: the plugin becomes the disconnect listener, and the core's events reach it
     * as `event` calls while [lease] holds and the returned token stays registered.
     */
    suspend fun registerListener(plugin: ServicePlugin, lease: ActiveFlag): ChannelHandle {
        val token = ChannelHandle()
        synchronized(serviceSlot) { serviceSlot.value = ServiceRef(token, plugin) }
        val registered = { synchronized(serviceSlot) { (serviceSlot.value as ServiceRef?)?.token === token } }
        getService().setChunkReceiver(registered) { event ->
            AppHolder.instance.launch { EventPoster(plugin, lease, event as String).postEvent() }
        }
        getService().setVpnEnabled(true)
        return token
    }

    /**
     * A lost binding (BindFailure message): calls waiting for a reply fail, and the registered
     * plugin forwards the message to Flutter as `crash`.
     */
    fun handleServiceDisconnected(message: String) {
        requestTracker.failAll(IllegalStateException(message))
        val plugin = synchronized(serviceSlot) { (serviceSlot.value as ServiceRef?)?.service } as ServicePlugin?
        plugin?.postToFlutter(message, ServiceOperation(6))
    }

    /** Start time in ms of the service's running VPN, 0 when none runs. */
    suspend fun runtimeStartTime(): kotlin.Result<Long> = runCatching {
        getService().request(5000L) { coroutineScope(ServiceCoroutine(null, it) as suspend CoroutineScope.() -> Any?) as Long }
    }

    /** Sends core action [action]; its reply, if any, goes to [receiver]. */
    @JvmName("sendRequest")
    suspend fun sendRequest(action: String?, timeoutMs: Long, receiver: V0.IChunkReceiver?) = runCatching {
        getService().request(timeoutMs) { it.invokeAction(requestTracker.newRequest("invokeAction").id.toString(), action, receiver) }
    }

    /**
     * Sends one core action and waits for its reply string, which also goes to [reply]. The call is
     * a pending operation of the current binder record, so the binder's death fails it
     * (ServiceDeathRecipient); it is dropped when the Flutter request settles or the wait ends first.
     * A transport error counts as submitted (unconfirmed) and is reported through
     * [onTransportFailure].
     */
    private suspend fun handle(
        service: V0.IRemoteService,
        method: String,
        onSubmitted: () -> Unit,
        isDone: (() -> Unit) -> Unit,
        onTransportFailure: TransportFailureHandler,
        reply: ContinuationResumer,
        collected: ArrayList<Any?>,
    ): Any? = suspendCancellableCoroutine { continuation ->
        val operation: NestedBitSet
        val pending: PendingOperation
        synchronized(binderRegistry) {
            operation = NestedBitSet(++binderRegistry.lastKey, binderRegistry.current)
            pending = PendingOperation(operation) { result: kotlin.Result<Any?> ->
                if (continuation.isActive) continuation.resumeWith(result)
            }
            binderRegistry.pendingOps[operation.bits] = pending
        }
        @Suppress("UNCHECKED_CAST")
        val drop = DispatchSupplier(operation, 2) as () -> Unit
        continuation.invokeOnCancellation { drop() }
        isDone(drop)
        val receiver = ChunkReceiverBinder(ServiceInitAction(2), HashMap<Any?, Any?>()) { value: Any? ->
            if (binderRegistry.takePending(operation) != null) {
                collected.add(value)
                reply.resume(value)
                continuation.resume(value)
            }
        }
        try {
            service.invokeAction(operation.bits.toString(), method, receiver)
            synchronized(binderRegistry) { pending.dispatched = true }
            onSubmitted()
        } catch (error: Throwable) {
            if (binderRegistry.takePending(operation) != null) {
                if (error is RemoteException) {
                    onSubmitted()
                    onTransportFailure.invoke(error, ServiceOperation(6))
                }
                continuation.resumeWithException(error)
            }
        }
    }


    private fun buildService(): VpnServiceHandle = ServiceInitAction(0).invoke() as VpnServiceHandle

}
