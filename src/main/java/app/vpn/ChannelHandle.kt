package app.vpn

/**
 * Registration token of the Flutter listener in VpnServiceController.serviceSlot; compared by
 * identity.
 */
class ChannelHandle
