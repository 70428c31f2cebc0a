package app.core

import android.app.Activity
import app.util.AppUtils
import app.vpn.ServiceRuntime
import app.vpn.ServiceState
import app.vpn.VpnStarter
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import service.diagnostics.ServiceAction

/**
 * Body that TempActivity launches (kind 7): runs the START, STOP or TOGGLE action named by the
 * intent against the VPN runtime, then finishes the activity whatever happened. TOGGLE starts only
 * from STOP; from START or PENDING it stops.
 */
class ServiceActionTask(
    kind: Int,
    continuation: Continuation<*>?,
    private val activity: Activity,
    private val action: String?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            when (action) {
                AppUtils.getActionName(ServiceAction.START) -> start(scope)
                AppUtils.getActionName(ServiceAction.STOP) -> ServiceRuntime.stopVpn()
                AppUtils.getActionName(ServiceAction.TOGGLE) ->
                    if (ServiceRuntime.state.value == ServiceState.STOP) start(scope) else ServiceRuntime.stopVpn()
            }
        } finally {
            activity.runOnUiThread { activity.finish() }
        }
    }

    private suspend fun start(scope: CoroutineScope) {
        VpnStarter(ServiceRuntime.newIdentity()) {}.invoke(scope)
    }
}
