/*
 * Holds one shared zero-length OpenOption array for callers that pass no options.
 */
package app.constants;

import java.nio.file.OpenOption;

public abstract class OpenOptionsHolder {
    public static final OpenOption[] EMPTY;

    static {
        EMPTY = new OpenOption[0];
    }
}
