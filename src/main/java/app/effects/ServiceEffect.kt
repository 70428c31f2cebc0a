package app.effects

import android.app.Service
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.awaitCancellation

/**
 * Follows the device's default network while the service is up and hands each change to
 * onNetwork; null means there is no default network.
 */
class ServiceEffect(
    private val service: Service,
    private val onNetwork: (Network?) -> Unit,
) : Effect {

    override suspend fun run() {
        val manager = service.getSystemService(ConnectivityManager::class.java) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            private var current: Network? = null

            override fun onAvailable(network: Network) {
                current = network
                onNetwork(network)
            }

            override fun onLost(network: Network) {
                // A late loss of a network that was already replaced changes nothing.
                if (network == current) {
                    current = null
                    onNetwork(null)
                }
            }
        }
        manager.registerDefaultNetworkCallback(callback)
        try {
            awaitCancellation()
        } finally {
            manager.unregisterNetworkCallback(callback)
        }
    }
}
