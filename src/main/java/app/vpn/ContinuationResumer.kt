package app.vpn

import app.bridge.ServiceActionState
import app.bridge.StopTunAction
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Hands a reply on. Kind 5: completes the Flutter request (app.bridge.BridgeRequest) of an
 * invokeAction and marks its action state confirmed. Other kinds: resumes a waiting continuation
 * while it is active.
 */
class ContinuationResumer(private val target: Any?, private val state: Any?, private val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    fun resume(value: Any?) {
        if (kind == 5) {
            StopTunAction(0, state, ServiceActionState::class.java, "markSubmitted", "markSubmitted()V", 0, 0, 1).invoke()
            (target as app.bridge.BridgeRequest).complete(value)
            return
        }
        val continuation = target as CancellableContinuation<Any?>
        if (continuation.isActive) {
            continuation.resume(value)
        }
    }
}
