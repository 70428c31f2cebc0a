package app.vpn

import app.attempt.AttemptToken
import app.bridge.TimeoutToken
import app.core.ActionCoroutine
import app.entry.EntryValue
import com.mivario.clash.models.SharedState
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.VpnOptions
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import service.diagnostics.AppHolder
import service.diagnostics.ServiceInstanceIdentity
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Main-process owner of the VPN lifecycle: the state START/PENDING/STOP that the tile follows, the
 * start-attempt barrier, the settings synced from Flutter and the Flutter engine entry. Start and
 * stop run under [mutex] and reach the remote service through VpnServiceController.
 */
object ServiceRuntime {

    /** Java's name for this object (same as INSTANCE). */
    @JvmField
    val instance = this

    @JvmField
    val entryHolder = EntryHolder()

    /** bits count start attempts (a stop snapshot is a barrier); child is the current AttemptToken. */
    @JvmField
    val bitSet = NestedBitSet(1)

    @JvmField
    val settings = Settings()

    @JvmField
    val tokens = Tokens()

    @JvmField
    val state = MutableStateFlow(ServiceState.STOP)

    @JvmField
    val mutex = Mutex()

    @JvmField
    @Volatile
    var startedAt = 0L

    /** True while the runtime does not know of a running service; getRunTime then asks the service. */
    @JvmField
    @Volatile
    var stopped = true

    /** The service instance this runtime started last. */
    @JvmField
    @Volatile
    var session: ServiceInstanceIdentity? = null

    private val order = AtomicLong(System.currentTimeMillis())

    private val waiting = ArrayList<() -> Unit>()

    /** The options and notification synced from Flutter (syncState). */
    class Settings {
        @Volatile
        var vpnOptions: VpnOptions? = null

        @Volatile
        var notificationParams: NotificationParams? = null
    }

    class Tokens {
        @JvmField
        var releaseToken: TimeoutToken? = null

        @JvmField
        var lastTimeoutToken: TimeoutToken? = null
    }

    @JvmStatic
    fun applySharedState(shared: SharedState) {
        settings.vpnOptions = shared.vpnOptions
        settings.notificationParams = shared.notificationParams
    }

    @JvmStatic
    fun getEngine(): FlutterEngine? = (entryHolder.entry?.value as EntryValue?)?.engine

    fun newIdentity() = ServiceInstanceIdentity(UUID.randomUUID().toString(), order.incrementAndGet())

    /**
     * Starts the VPN for an authorized attempt in the background; the attempt is released after.
     */
    @JvmStatic
    fun startVpn(options: VpnOptions, token: AttemptToken) {
        AppHolder.instance.launch(block = TokenVpnStart(token, options) {})
    }

    /**
     * Callers hold [mutex]. An attempt that a stop (or a newer start) replaced is dropped.
     */
    suspend fun start(options: VpnOptions, identity: ServiceInstanceIdentity?, listener: () -> Unit, token: AttemptToken?) {
        if (token != null && synchronized(bitSet) { bitSet.child !== token }) {
            return
        }
        val instance = identity ?: newIdentity()
        session = instance
        stopped = false
        setState(ServiceState.PENDING)
        val result = VpnServiceController.startService(options, 0L, instance)
        val time = (result as? Result)?.value ?: 0L
        if (time <= 0L) {
            markStopped()
            return
        }
        startedAt = time
        setState(ServiceState.START)
        // The service's end, when it stops on its own, reaches the runtime as its broadcast does.
        runCatching { connected()?.setStopCallback(ActionCallbackBinder { onServiceEvent(instance, false) }) }
        settings.notificationParams?.let { VpnServiceController.updateNotification(it) }
        listener()
    }

    /**
     * Callers hold [mutex]. True when the stop call reached the service.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun stop(identity: ServiceInstanceIdentity?): Boolean {
        setState(ServiceState.PENDING)
        // Without a known instance the stop carries an empty token and order 0.
        val result = VpnServiceController.stopService(identity ?: session ?: ServiceInstanceIdentity("", 0L))
        markStopped()
        // The stop callback is cleared while no service is known to run.
        connected()?.let { runCatching { withContext(Dispatchers.IO, ActionCoroutine(1, null, it, { stopped }) as suspend CoroutineScope.() -> Any?) } }
        return result is Result
    }

    private fun connected() = VpnServiceController.getService().connectionState.value?.first

    /** Stops without a Flutter barrier (tile, TempActivity); pending start attempts are dropped. */
    suspend fun stopVpn(): Boolean = mutex.withLock {
        bitSet.takeSnapshot()
        stop(null)
    }

    /** Callers hold [mutex]. */
    suspend fun dispatch(identity: ServiceInstanceIdentity?, task: ClientStopTask): Boolean = task(identity)

    /** A stop forwarded by DisconnectForwarding. */
    fun onStopForwarded() = markStopped()

    /**
     * A lifecycle broadcast of the remote service: only the current instance changes the state.
     */
    fun onServiceEvent(identity: ServiceInstanceIdentity, created: Boolean) {
        if (identity != session) {
            return
        }
        if (created) {
            stopped = false
        } else {
            markStopped()
        }
    }

    /**
     * While a lifecycle operation is pending, keeps [action] to run once it ends and returns true.
     */
    @JvmStatic
    fun tryHandle(action: () -> Unit): Boolean {
        synchronized(waiting) {
            if (state.value == ServiceState.PENDING) {
                waiting.add(action)
                return true
            }
        }
        return false
    }

    fun runtimeStartTime(): kotlin.Result<Long> = when (state.value) {
        ServiceState.START -> kotlin.Result.success(startedAt)
        ServiceState.STOP -> kotlin.Result.success(0L)
        ServiceState.PENDING -> kotlin.Result.failure(IllegalStateException("Android service lifecycle operation is still pending"))
    }

    /**
     * Binder death: under [mutex] the commit runs only while its record is current; with [reset]
     * it marks the VPN stopped. Then [action] tells the listener.
     */
    @JvmStatic
    fun scheduleCallback(label: String, reset: Boolean, commit: (() -> Unit) -> Boolean, action: () -> Unit) {
        AppHolder.instance.launch {
            mutex.withLock {
                commit {
                    if (reset) {
                        AppHolder.logMessage(label)
                        markStopped()
                    }
                }
            }
            action()
        }
    }

    private fun markStopped() {
        startedAt = 0L
        stopped = true
        session = null
        setState(ServiceState.STOP)
    }

    private fun setState(value: ServiceState) {
        state.value = value
        if (value == ServiceState.PENDING) {
            return
        }
        val actions = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
        actions.forEach { it() }
    }

    // Suspend steps re-entered by the Java frames (BindContinuation, StartContinuation, ...).

    suspend fun bindService(
        identity: ServiceInstanceIdentity?,
        onStarted: (() -> Unit)?,
        expected: ServiceState?,
        previous: ServiceInstanceIdentity?,
    ): Boolean {
        val options = settings.vpnOptions ?: return false
        if ((expected != null && state.value != expected) || previous != session) {
            return false
        }
        start(options, identity, onStarted ?: {}, null)
        return state.value == ServiceState.START
    }

    suspend fun bindAndStart(identity: ServiceInstanceIdentity?, onStarted: (() -> Unit)?): Boolean =
        mutex.withLock { bindService(identity, onStarted, null, session) }

    suspend fun bindProfile(identity: ServiceInstanceIdentity?, onStarted: (() -> Unit)?) =
        VpnStarter(identity ?: newIdentity(), onStarted ?: {}).invoke(AppHolder.instance)

    suspend fun shutdownService(expected: ServiceState?, identity: ServiceInstanceIdentity?): Boolean = mutex.withLock {
        if (expected != null && state.value != expected) false else stop(identity)
    }

    suspend fun runPhase(phase: ServiceState?) = mutex.withLock { setState(phase ?: ServiceState.STOP) }

    suspend fun awaitSession(): ServiceInstanceIdentity? = mutex.withLock { session }

    @JvmName("awaitResult")
    suspend fun awaitResult(): kotlin.Result<Long> = mutex.withLock { runtimeStartTime() }

    @JvmName("clearState")
    suspend fun clearState(): kotlin.Result<Unit> = mutex.withLock { runCatching { markStopped() } }
}
