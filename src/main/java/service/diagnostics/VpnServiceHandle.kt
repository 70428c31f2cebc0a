package service.diagnostics

import android.content.Intent
import android.os.IBinder
import app.core.ActionCoroutine
import app.core.BindFailureReporter
import app.provider.ValueHolder
import app.vpn.ConfigLoader
import app.vpn.ContinuationResumer
import app.vpn.RegisterReceiverFunction
import app.vpn.RangeSearchAction
import app.vpn.ServiceActionException
import app.vpn.SetEnabledFunction
import app.vpn.VpnStartAction
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

/**
 * Main-process client of RemoteService. It binds the service on first use (BIND_AUTO_CREATE),
 * publishes the V0.IRemoteService made from its binder in [connectionState], and ends the binding on the first
 * failure of a connection generation, reporting the failure's message to [onDisconnected]; the next
 * call binds again.
 */
class VpnServiceHandle(
    private val serviceIntent: Intent,
    private val onDisconnected: (String) -> Unit,
    @JvmField val binderAdapter: (IBinder) -> V0.IRemoteService,
) {
    /** The connected service with "" as message; null while not connected. */
    @JvmField
    val connectionState = MutableStateFlow<Pair<V0.IRemoteService, String>?>(null)

    val connectionFlow: Flow<Pair<Any?, String?>?> get() = connectionState

    /** Holds the current ConnectionSession of awaitConnection; its monitor guards it. */
    private val sessions = ValueHolder(12, false)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private var binding: Job? = null

    private val connecting = Mutex()

    /** The caller waiting in awaitConnection; a failure of the binding fails it at once. */
    @Volatile
    private var waiting: CancellableContinuation<Any?>? = null

    @Synchronized
    private fun bind() {
        if (binding?.isActive == true) {
            return
        }
        binding = scope.launch {
            connections().collect { (binder, message) ->
                if (binder != null) {
                    val failed = Ref.BooleanRef()
                    BindTask(this@VpnServiceHandle, binder, Pair(binder, message), failed, 0).invoke()
                    if (failed.element) {
                        disconnect(BindFailure.INCOMPATIBLE_BINDER.message)
                    }
                } else {
                    disconnect(message)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun connections(): Flow<Pair<IBinder?, String>> = callbackFlow {
        val context = AppHolder.application!!
        val tracker = BindTracker()
        val holder = Ref.ObjectRef<Pair<IBinder, IBinder.DeathRecipient>?>()
        val connection = BindingConnection(tracker, holder, this)
        val bound = runCatching {
            (BindCoroutine(context, serviceIntent, connection, null) as suspend CoroutineScope.() -> Any?).invoke(this) as Boolean
        }.getOrDefault(false)
        if (!bound) {
            BindFailureReporter.reportFailure(tracker, this, BindFailure.BINDING_TRANSPORT_FAILED)
        }
        awaitClose { UnbindTask(holder, this, context, connection).invoke() }
    }

    private fun disconnect(message: String) {
        synchronized(this) {
            binding?.cancel()
            binding = null
        }
        connectionState.value = null
        waiting?.let { if (it.isActive) it.resumeWithException(IllegalStateException(message)) }
        onDisconnected(message)
    }

    /**
     * The connected service, binding first if needed; fails after [timeoutMs] with [reason] (or
     * FIRST_RESPONSE_TIMED_OUT) reported as the disconnect message.
     */
    @JvmName("awaitConnection")
    suspend fun awaitConnection(timeoutMs: Long, reason: String?): kotlin.Result<V0.IRemoteService> = runCatching {
        connectionState.value?.let { return@runCatching it.first }
        bind()
        // One waiting session at a time: SessionCompletion completes only the current one.
        val connected = connecting.withLock {
            try {
                withTimeout(timeoutMs) {
                    suspendCancellableCoroutine<Any?> { continuation ->
                        waiting = continuation
                        val session = ConnectionSession()
                        synchronized(sessions) { sessions.value = session }
                        session.collector = scope.launch {
                            connectionState.filterNotNull().collect(
                                SessionCompletion(sessions, session, coroutineContext.job, ContinuationResumer(continuation, null, 0))
                            )
                        }
                        continuation.invokeOnCancellation { session.collector?.cancel() }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                disconnect(reason ?: BindFailure.FIRST_RESPONSE_TIMED_OUT.message)
                throw e
            }
        }
        (connected as Pair<*, *>).first as V0.IRemoteService
    }

    /** The connected service; ServiceActionException when it cannot be reached. */
    suspend fun awaitReady(): V0.IRemoteService = awaitConnection(10_000L, null).getOrElse { throw ServiceActionException() }

    fun close() {
        synchronized(this) {
            binding?.cancel()
            binding = null
        }
        connectionState.value = null
    }

    suspend fun warmUp() {
        awaitReady()
    }

    suspend fun <T> request(timeoutMs: Long, block: suspend (V0.IRemoteService) -> T): T = withTimeout(timeoutMs) { block(awaitReady()) }

    /**
     * Runs core action [argument] under id [method] through ConfigLoader; the reply string is
     * collected, passed to [callback] and returned, [listener] runs once the action is sent.
     */
    suspend fun invoke(
        method: String,
        argument: String,
        identity: ServiceInstanceIdentity,
        collected: ArrayList<Any?>,
        listener: () -> Unit,
        callback: app.core.InvokeCallback,
    ): String {
        awaitReady()
        return coroutineScope(ConfigLoader(this, method, argument, identity, collected, { callback.invoke(it as String) }, listener)) as String
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun setVpnEnabled(enabled: Boolean) {
        val service = awaitReady()
        withContext(Dispatchers.IO, SetEnabledFunction(service, null, enabled) as suspend CoroutineScope.() -> Any?)
    }

    /** Registers a chunk receiver for the core's events; [enabled] is asked on each chunk. */
    @Suppress("UNCHECKED_CAST")
    suspend fun setChunkReceiver(enabled: () -> Boolean, sink: (Any?) -> Unit) {
        val service = awaitReady()
        withContext(Dispatchers.IO, RegisterReceiverFunction(service, null, enabled, HashMap<Any?, Any?>(), sink) as suspend CoroutineScope.() -> Any?)
    }

    /** The start call of runServiceCall: V0.IRemoteService.start for [identity] after [delay] ms. */
    fun start(options: VpnOptions, delay: Long, identity: ServiceInstanceIdentity) = VpnStartAction(options, delay, identity)

    /** The stop call of runServiceCall. */
    fun stop(identity: ServiceInstanceIdentity) = RangeSearchAction(identity, 0)

    @Suppress("UNCHECKED_CAST")
    suspend fun updateNotification(params: NotificationParams) {
        val service = awaitReady()
        withContext(Dispatchers.IO, ActionCoroutine(2, null, service, params) as suspend CoroutineScope.() -> Any?)
    }
}
