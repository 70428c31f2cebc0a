package app.util;

/**
 * String checks used by the bridge.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty, or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
