package app.runtime;

/**
 * Holds nothing but the marker that ServiceOperation's ids 13 and up read to load it.
 */
public final class ResourceReleaser {
    public static final int initMarker = 0;
}
