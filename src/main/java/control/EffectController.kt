package control

import app.effects.CollectionDsl
import app.effects.Effect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import refs.ObjectHolder

/**
 * Runs a service's effects (default-network watcher, idle-mode watcher) while its core runs: start()
 * builds the list with the service's builder into effects and launches each in the service's scope;
 * stop() cancels them. job holds the running batch's Job.
 */
class EffectController(
    private val job: ObjectHolder,
    private val scope: CoroutineScope,
    private val builder: Any,
    private val effects: ArrayList<Any?>,
) {
    @Suppress("UNCHECKED_CAST")
    fun start() {
        stop()
        job.value = scope.launch {
            effects.clear()
            (builder as suspend (CollectionDsl) -> Any?).invoke(CollectionDsl(effects))
            for (effect in effects) {
                launch { (effect as Effect).run() }
            }
        }
    }

    fun stop() {
        (job.value as Job?)?.cancel()
        job.value = null
    }
}
