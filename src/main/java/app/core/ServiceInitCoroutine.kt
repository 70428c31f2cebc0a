package app.core

import app.bridge.BridgeRequest
import app.bridge.ServicePlugin
import app.provider.ValueHolder
import app.state.ServiceLock
import app.vpn.ActiveFlag
import app.vpn.VpnServiceController
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/**
 * Flutter `init` (kind 2) turns the service event listener on for the plugin's lease; `shutdown`
 * (kind 3) waits for the tracked in-flight calls, turns the listener off and reopens the lock.
 */
class ServiceInitCoroutine private constructor(
    private val kind: Int,
    private val plugin: ServicePlugin,
    private val lease: ActiveFlag?,
    private val operation: ValueHolder?,
    private val lock: ServiceLock?,
    private val request: BridgeRequest,
) : suspend (CoroutineScope) -> Unit {

    constructor(plugin: ServicePlugin, lease: ActiveFlag, request: BridgeRequest, continuation: Continuation<*>?, kind: Int) :
        this(kind, plugin, lease, null, null, request)

    constructor(operation: ValueHolder, plugin: ServicePlugin, lock: ServiceLock, request: BridgeRequest, continuation: Continuation<*>?) :
        this(3, plugin, null, operation, lock, request)

    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 2) init(lease!!) else shutdown(operation!!, lock!!)
    }

    private suspend fun init(lease: ActiveFlag) {
        val handle = VpnServiceController.registerListener(plugin, lease)
        // Detached while registering: the registration has no owner any more.
        if (plugin.activeLease !== lease) {
            VpnServiceController.releaseToken(handle)
            request.fail("SERVICE_INIT_UNAVAILABLE", "Android service event listener is unavailable")
            return
        }
        plugin.releaseHandle?.let { VpnServiceController.releaseToken(it) }
        plugin.releaseHandle = handle
        request.complete(null)
    }

    private suspend fun shutdown(operation: ValueHolder, lock: ServiceLock) {
        try {
            // The init and syncState calls in flight when shutdown began end first, so none of
            // them registers after the release.
            @Suppress("UNCHECKED_CAST")
            (operation.value as List<Job>).joinAll()
            plugin.releaseHandle?.let { VpnServiceController.releaseToken(it) }
            plugin.releaseHandle = null
            request.complete(null)
        } finally {
            synchronized(lock) {
                if (lock.holder === operation) lock.holder = null
            }
        }
    }
}
