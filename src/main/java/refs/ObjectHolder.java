package refs;

/** A mutable slot shared by its users (a service and its effect controller). */
public final class ObjectHolder {
    public volatile Object value;
}
