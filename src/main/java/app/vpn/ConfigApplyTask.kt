package app.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import service.diagnostics.ServiceInstanceIdentity
import kotlin.coroutines.resume

/**
 * Applies config [content] named [name] on the loaded service as a core action; [onDone] runs once
 * it is sent, then the reply is added to [args], passed to [onResult] and returned.
 */
class ConfigApplyTask(
    private val service: Any,
    private val name: String,
    private val content: String,
    private val identity: ServiceInstanceIdentity,
    private val args: ArrayList<*>,
    private val onResult: (Any?) -> Unit,
    private val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val reply = suspendCancellableCoroutine<Any?> { continuation ->
            (service as V0.IRemoteService).invokeAction("${identity.token}:$name", content, ChunkReceiverBinder(ServiceInitAction(2), HashMap<Any?, Any?>()) { value: Any? ->
                if (continuation.isActive) continuation.resume(value)
            })
            onDone()
        }
        (args as ArrayList<Any?>).add(reply)
        onResult(reply)
        return reply
    }
}
