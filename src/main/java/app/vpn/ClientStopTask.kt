package app.vpn

import app.bridge.RequestId
import service.diagnostics.ServiceInstanceIdentity

/**
 * The stop of a Flutter `stop` call: it runs only while no start came after the call's barrier.
 */
class ClientStopTask(private val client: RequestId) : suspend (ServiceInstanceIdentity?) -> Boolean {
    override suspend fun invoke(identity: ServiceInstanceIdentity?): Boolean =
        ServiceRuntime.bitSet.matchesBarrier(client) && ServiceRuntime.stop(identity)
}
