/*
 * Waits for the first non-null value of the handle's connection flow. When that value holds a
 * config, it applies it through ConfigApplyTask on Dispatchers.Default and returns the task's
 * result.
 */
package app.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import service.diagnostics.ServiceInstanceIdentity
import service.diagnostics.VpnServiceHandle

class ConfigLoader(
    private val handle: VpnServiceHandle,
    private val name: String,
    private val content: String,
    private val identity: ServiceInstanceIdentity,
    private val args: ArrayList<*>,
    private val onResult: (Any?) -> Unit,
    private val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Pair of the loaded config and an error message used when it is missing
        val config = handle.connectionFlow.filterNotNull().first()
        val loaded = config.first
        if (loaded != null) {
            val result = withContext(
                Dispatchers.Default,
                ConfigApplyTask(loaded, name, content, identity, args, onResult, onDone),
            )
            if (result != null) {
                return result
            }
        }
        // Reached when either the config or the task's result is null; the flow value's second
        // component, which may itself be null, becomes the exception message.
        throw Exception(config.second as String?)
    }
}
