package app.effects

/**
 * Receiver of a service's effect-list builder (ActionCoroutine kinds 3 and 4): appends each effect
 * to the list the service runs while it is up.
 */
class CollectionDsl(private val target: MutableList<Any?>) {

    fun add(effect: Effect) {
        target.add(effect)
    }
}
