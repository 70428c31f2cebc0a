package app.core

import app.bridge.BridgeRequest
import app.vpn.ServiceRuntime
import app.vpn.ServiceState
import app.vpn.VpnServiceController
import com.mivario.clash.models.SharedState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Flutter `syncState` (kind 2): stores the decoded state where the runtime reads the VPN options
 * and notification params, pushes the notification to a running service, then completes.
 */
class SyncStateCoroutine(
    kind: Int,
    continuation: Continuation<*>?,
    private val state: SharedState,
    private val request: BridgeRequest,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ServiceRuntime.applySharedState(state)
        // A stopped service takes the params at its next start; a failed push is not an error.
        val params = state.notificationParams
        if (params != null && ServiceRuntime.state.value == ServiceState.START) {
            VpnServiceController.updateNotification(params)
        }
        request.complete(null)
    }
}
