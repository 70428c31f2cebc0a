// Stand-in for io.flutter.plugin.common.EventChannel (Flutter embedding): only the nested
// interfaces that the app implements or holds.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }
}
