// Stand-in for dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver (connectivity_plus
// Flutter plugin, not on Maven Central): the event sink that the app's stream handler sets and clears
// (private in the plugin, public here).
package dev.fluttercommunity.plus.connectivity;

import io.flutter.plugin.common.EventChannel;

public class ConnectivityBroadcastReceiver {
    public EventChannel.EventSink events;
}
