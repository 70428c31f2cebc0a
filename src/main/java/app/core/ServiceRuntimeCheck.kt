package app.core

import app.bridge.BridgeRequest
import app.vpn.DispatchSupplier
import app.vpn.ServiceRuntime
import app.vpn.VpnServiceController

class ServiceRuntimeCheck(
    private val target: Any?,
    private val kind: Int,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return when (kind) {
            0 -> (target as P.E_2).i()
            else -> {
                val request = target as BridgeRequest
                // When tryHandle returns true, the request is left for that handler and is neither
                // completed nor failed here.
                if (ServiceRuntime.tryHandle(DispatchSupplier(request, 4))) {
                    return Unit
                }
                // The stopped flag picks which component reports the start time.
                val result: Result<Long> = if (ServiceRuntime.stopped) {
                    VpnServiceController.runtimeStartTime()
                } else {
                    ServiceRuntime.runtimeStartTime()
                }
                result.onSuccess { request.complete(it) }
                // Failure sends only a fixed code and message; the cause is dropped.
                result.onFailure {
                    request.fail("SERVICE_RUNTIME_UNAVAILABLE", "Unable to confirm the Android service runtime")
                }
                Unit
            }
        }
    }
}
