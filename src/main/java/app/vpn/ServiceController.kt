package app.vpn

import app.attempt.AttemptToken
import app.bridge.RequestId
import app.bridge.ResultCallback
import kotlinx.coroutines.flow.StateFlow

// The names the stop, release and start helpers (FlutterStopTask, TokenReleaseWorker,
// DisconnectForwarding, TokenVpnStart, VpnServiceController) give to ServiceRuntime's parts.

typealias ServiceController = ServiceRuntime

/** Listener run once a start went through. */
typealias ServiceListener = () -> Unit

typealias TaskKey = Any?

typealias ServiceResult = ResultHolder

typealias ServiceToken = ChannelHandle

typealias ServiceBinding = ServiceRef

/** The start-attempt barrier: bits count starts, child is the attempt still pending. */
internal val ServiceRuntime.binding get() = bitSet

internal val ServiceRuntime.pending get() = bitSet

internal fun NestedBitSet.isBound(client: RequestId) = matchesBarrier(client)

internal val NestedBitSet.pendingStop get() = child

internal fun NestedBitSet.release(token: AttemptToken) = releaseAttempt(token)

internal fun <T> StateFlow<T>.current() = value

internal fun ResultCallback.onResult(value: Boolean) {
    invoke(value)
}
