package app.vpn

import app.bridge.ServiceActionState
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
            (state as ServiceActionState).confirmed = true
            (target as app.bridge.BridgeRequest).complete(value)
            return
        }
        val continuation = target as CancellableContinuation<Any?>
        if (continuation.isActive) {
            continuation.resume(value)
        }
    }
}
