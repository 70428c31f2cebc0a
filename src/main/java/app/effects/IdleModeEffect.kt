package app.effects

import android.content.Context
import android.content.IntentFilter
import app.core.MappingCollector
import app.core.ServiceEventHandler
import app.vpn.ServiceOperation
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import service.diagnostics.CallbackReceiver

/**
 * Suspends the core while the screen is off and the device idles: screen on/off broadcasts become
 * true/false (MappingCollector kind 2) and go to Core through ServiceEventHandler kind 2.
 */
class IdleModeEffect(@JvmField val context: Context) : Effect {

    override suspend fun run() {
        callbackFlow<Any?> {
            val receiver = CallbackReceiver(this, 0)
            val filter = IntentFilter()
            ServiceOperation(10).invoke(filter)
            context.registerReceiver(receiver, filter)
            awaitClose { context.unregisterReceiver(receiver) }
        }.collect(MappingCollector(ServiceEventHandler(this, 2), 2))
    }
}
