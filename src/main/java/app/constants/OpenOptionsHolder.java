package app.constants;

import G.c_2;

import java.nio.file.OpenOption;

public abstract class OpenOptionsHolder {
    public static final OpenOption[] EMPTY;

    static {
        c_2.z();
        c_2.B();
        c_2.z();
        c_2.C();
        c_2.D();
        // One shared zero-length array, so callers need not allocate their own.
        EMPTY = new OpenOption[0];
    }
}
