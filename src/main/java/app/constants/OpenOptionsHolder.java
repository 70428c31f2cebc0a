package app.constants;

import java.nio.file.LinkOption;

import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;

public abstract class OpenOptionsHolder {
    public static final OpenOption[] EMPTY;

    static {
        OpenOption create = StandardOpenOption.CREATE;
        OpenOption truncate = StandardOpenOption.TRUNCATE_EXISTING;
        create = StandardOpenOption.CREATE;
        OpenOption append = StandardOpenOption.APPEND;
        OpenOption noFollowLinks = LinkOption.NOFOLLOW_LINKS;
        // One shared zero-length array, so callers need not allocate their own.
        EMPTY = new OpenOption[0];
    }
}
