package app.vpn

/**
 * Work run for a key by VpnServiceController.executeWithTimeout.
 */
fun interface ReplyHandler {
    fun handle()
}
