package runtime;

/** Marker of a service instance's start phase; the service only holds it. */
public final class Loading {
}
