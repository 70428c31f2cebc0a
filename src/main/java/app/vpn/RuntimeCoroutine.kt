package app.vpn

import app.core.ServiceEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation

/**
 * Coroutine body chosen by kind. Kind 0 closes a detached Flutter lease once the work queued for
 * it has run; kind 1 mirrors the runtime state onto the tile until its scope is cancelled.
 */
class RuntimeCoroutine(
    private val target: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> VpnServiceController.workerPool.acquire(target as ActiveFlag, null)
            else -> ServiceRuntime.state.collect(ServiceEventHandler(target, 1) as FlowCollector<ServiceState>)
        }
    }
}
