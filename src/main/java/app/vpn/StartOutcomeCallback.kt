package app.vpn

import app.attempt.AttemptToken
import app.bridge.RequestOutcome
import app.bridge.ResultCallback
import com.mivario.clash.service.models.VpnOptions

/**
 * Outcome of the permission flow of a Flutter `start`: AUTHORIZED starts the VPN with the attempt,
 * any other outcome releases it; the outcome is then reported.
 */
class StartOutcomeCallback(
    private val options: VpnOptions,
    private val attempt: AttemptToken,
    private val callback: ResultCallback,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (RequestOutcome) -> Unit {
    override fun invoke(outcome: RequestOutcome) {
        if (outcome == RequestOutcome.AUTHORIZED) {
            ServiceRuntime.startVpn(options, attempt)
        } else {
            ServiceRuntime.bitSet.releaseAttempt(attempt)
        }
        callback.invoke(outcome)
    }
}
