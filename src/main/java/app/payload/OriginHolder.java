package app.payload;

import p3.i_2;

public abstract class OriginHolder extends i_2 {
    /**
     * The constructor leaves this null; callers must assign it before use.
     */
    public ByteOrigin origin;

    public OriginHolder(int i) {
        super(i);
    }
}
