/*
 * Runs one of two suspend jobs chosen by kind. Kind 0 runs a DataStore RunOnce if needed. Any
 * other kind answers a BridgeRequest with the service runtime start time or with a failure code.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import app.bridge.BridgeRequest
import app.vpn.ServiceRuntime
import app.vpn.VpnServiceController
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import service.diagnostics.AppHolder

class ServiceRuntimeCheck(
    private val target: Any?,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        return when (kind) {
            0 -> (target as androidx.datastore.core.RunOnce).runIfNeeded()
            else -> {
                val request = target as BridgeRequest
                // If tryHandle returns true, this call stops without answering the request; the
                // block it is given relaunches the same request as kind 1 on AppHolder.instance.
                if (ServiceRuntime.tryHandle { AppHolder.instance.launch { ServiceRuntimeCheck(request, null, 1).invoke(this) } }) {
                    return Unit
                }
                // Once ServiceRuntime is stopped the start time comes from VpnServiceController,
                // otherwise from ServiceRuntime itself.
                val result: Result<Long> = if (ServiceRuntime.stopped) {
                    VpnServiceController.runtimeStartTime()
                } else {
                    ServiceRuntime.runtimeStartTime()
                }
                result.onSuccess { request.complete(it) }
                result.onFailure {
                    request.fail("SERVICE_RUNTIME_UNAVAILABLE", "Unable to confirm the Android service runtime")
                }
                Unit
            }
        }
    }
}
