package app.vpn

import app.bridge.StopTunAction
import app.bridge.TransportFailureHandler
import app.common.ServiceSlot
import app.util.foldResult
import app.util.runServiceCall
import app.util.toServiceResult
import app.worker.WorkerPool
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.withTimeout
import service.diagnostics.AppHolder
import service.diagnostics.ServiceInstanceIdentity
import service.diagnostics.VpnServiceHandle

object VpnServiceController {

    private val ioDispatcher = IoDispatcher()

    private val serviceSlot = ServiceSlot(12, false)

    private val workerPool = WorkerPool(4)

    val registry = linkedMapOf<String, String>()

    val vpnEngine = VpnEngine(ServiceListener(0))

    /**
     * The service is created on the first getService call, and the default lazy mode is
     * synchronized, so concurrent first callers share one instance.
     */
    private val lazyService = lazy(::buildService)

    fun getService(): VpnServiceHandle = lazyService.value

    /**
     * Calling shutdown before any other use still constructs the service just to close it.
     */
    fun shutdown() = getService().close()

    suspend fun warmUp() = getService().let { service ->
        foldResult(runCatching { withTimeout(5000L) { service.warmUp() } })
    }

    suspend fun requestWithTimeout(
        requestId: String,
        action: StopTunAction,
        delegate: RequestHandler,
        bridge: TransportFailureHandler,
        replyHandler: ReplyHandler,
    ) = ArrayList<Any?>().let { collected ->
        getService().request(5000L) {
            delegate.handle(requestId, action, bridge, replyHandler, collected)
        }
    }

    suspend fun invokeWithTimeout(
        method: String,
        argument: String,
        requestId: ServiceInstanceIdentity,
        callback: InvokeCallback,
        listener: ServiceListener,
    ) = ArrayList<Any?>().let { collected ->
        val service = getService()
        // withTimeout throws TimeoutCancellationException after 5000 ms; runCatching turns that
        // and any other error into a failed Result instead of throwing.
        runCatching {
            withTimeout(5000L) {
                service.invoke(method, argument, requestId, collected, listener, callback)
            }
        }
    }

    suspend fun setVpnEnabled(enabled: Boolean) = getService().let { service ->
        runCatching { withTimeout(5000L) { service.setVpnEnabled(enabled) } }
    }

    suspend fun executeWithTimeout(key: TaskKey, replyHandler: ReplyHandler) =
        workerPool.execute(key) { replyHandler.handle() }

    suspend fun startService(options: VpnOptions, delay: Long, requestId: ServiceInstanceIdentity): ServiceResult {
        val result = toServiceResult(
            runServiceCall(ioDispatcher, { it.awaitReady() }, { it.start(options, delay, requestId) })
        )
        if (result is ServiceFailure) {
            // Only the exception class name is logged, not its message.
            AppHolder.log("Start service result failed: ${result.error.javaClass.simpleName}")
        }
        return result
    }

    suspend fun stopService(requestId: ServiceInstanceIdentity): ServiceResult {
        val result = toServiceResult(
            runServiceCall(ioDispatcher, { it.awaitReady() }, { it.stop(requestId) })
        )
        if (result is ServiceFailure) {
            AppHolder.log("Stop service result failed: ${result.error.javaClass.simpleName}")
        }
        return result
    }

    suspend fun updateNotification(params: NotificationParams) = getService().let { service ->
        runCatching { withTimeout(5000L) { service.updateNotification(params) } }
    }

    // Drops the current binding, but only while it still belongs to the given token.
    fun releaseToken(token: ServiceToken) {
        // Reading and clearing the slot under one lock means a binding stored by another caller
        // that also locks serviceSlot cannot be lost between the token check and the reset.
        synchronized(serviceSlot) {
            val binding = serviceSlot.value as ServiceBinding?
            if (binding?.token == token) {
                serviceSlot.value = null
            }
        }
    }

    private fun buildService(): VpnServiceHandle = VpnServiceHandle(VpnServiceState())

}
