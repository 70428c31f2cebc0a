/*
 * Starts the VPN service runtime with the saved VPN options under ServiceRuntime.mutex, but only
 * after VpnService.prepare reports the permission as granted; otherwise it resets the runtime to a
 * stopped state.
 */
package app.vpn

import android.net.VpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import service.diagnostics.AppHolder
import service.diagnostics.ServiceInstanceIdentity

class VpnStarter(
    private val identity: ServiceInstanceIdentity,
    private val onStarted: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Without saved VPN options nothing is started or reset, and the mutex is never taken.
        val vpnOptions = ServiceRuntime.settings.vpnOptions ?: return
        ServiceRuntime.mutex.withLock {
            val vpnPermissionIntent = try {
                // A null application throws inside the try, so it follows the same stopped-state
                // path as a failing prepare.
                VpnService.prepare(AppHolder.application!!)
            } catch (e: Throwable) {
                AppHolder.log("VPN preparation failed: " + e.javaClass.simpleName)
                ServiceRuntime.startedAt = 0L
                ServiceRuntime.state.value = ServiceState.STOP
                ServiceRuntime.stopped = true
                ServiceRuntime.session = null
                return@withLock
            }
            // A non-null intent means the VPN permission has not been granted yet
            if (vpnPermissionIntent != null) {
                ServiceRuntime.startedAt = 0L
                ServiceRuntime.state.value = ServiceState.STOP
                ServiceRuntime.stopped = true
                ServiceRuntime.session = null
                return@withLock
            }
            // Passes the service identity and no attempt token, unlike TokenVpnStart.
            ServiceRuntime.start(vpnOptions, identity, onStarted, null)
        }
    }
}
