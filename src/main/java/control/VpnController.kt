package control

import app.effects.CollectionDsl
import app.effects.Effect
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs a service's effects (default-network watcher, idle-mode watcher) while its core runs: start()
 * builds the list with the service's builder into effects and launches each in the service's scope;
 * stop() cancels them. job holds the running batch.
 */
class VpnController(
    private val job: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val builder: Any,
    private val effects: ArrayList<Any?>,
) {
    @Suppress("UNCHECKED_CAST")
    fun start() {
        stop()
        job.element = scope.launch {
            effects.clear()
            (builder as suspend (CollectionDsl) -> Any?).invoke(CollectionDsl(effects))
            for (effect in effects) {
                launch { (effect as Effect).run() }
            }
        }
    }

    fun stop() {
        job.element?.cancel()
        job.element = null
    }
}
