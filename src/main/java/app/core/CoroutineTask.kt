package app.core

import android.content.BroadcastReceiver
import app.vpn.DispatchSupplier
import app.vpn.ServiceRuntime
import app.diagnostic.DiagnosticEvent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import service.diagnostics.ServiceLifecycleEvent

/**
 * Body that the lifecycle receiver launches (kind 2): applies a SERVICE_CREATED/DESTROYED event to
 * the runtime while it is still the hub's current event, and always finishes the pending broadcast.
 */
class CoroutineTask(
    receiver: BroadcastReceiver,
    private val event: DiagnosticEvent,
    private val pendingResult: BroadcastReceiver.PendingResult,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A newer event accepted by the hub meanwhile makes this one stale.
            if (DispatchSupplier(event, 0).invoke() == true) {
                ServiceRuntime.onServiceEvent(event.identity, event.type == ServiceLifecycleEvent.SERVICE_CREATED)
            }
        } finally {
            pendingResult.finish()
        }
    }
}
