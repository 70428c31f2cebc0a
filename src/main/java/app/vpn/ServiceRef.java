package app.vpn;

/**
 * The registered disconnect listener: the token it was registered under and the plugin that
 * forwards the message to Flutter.
 */
public final class ServiceRef {
    public final Object token;
    public final Object service;

    public ServiceRef(Object token, Object service) {
        this.token = token;
        this.service = service;
    }
}
