/*
 * Starts the VPN service runtime with the given options and attempt token while holding
 * ServiceRuntime.mutex, the same lock VpnStarter takes around its start.
 */
package app.vpn

import app.attempt.AttemptToken
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class TokenVpnStart(
    private val token: AttemptToken,
    private val options: VpnOptions,
    private val listener: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            ServiceRuntime.mutex.withLock {
                ServiceRuntime.start(options, null, listener, token)
            }
        } finally {
            // The token is released whether or not the start succeeded
            ServiceRuntime.bitSet.releaseAttempt(token)
        }
    }
}
