package app.service

import android.content.Context
import kotlinx.coroutines.channels.ProducerScope
import service.diagnostics.BindingConnection

/**
 * Posted to the main looper by UnbindTask: unbinds the connection (an already unbound one is
 * ignored) and closes the binding's channel.
 */
class UnbindRunnable(
    private val callback: ProducerScope<*>,
    private val context: Context,
    private val connection: BindingConnection,
) : Runnable {
    override fun run() {
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // Not bound (any more).
        }
        callback.channel.close()
    }
}
