package app.payload;

import java.util.Objects;

import p3.i_2;

public final class ByteOrigin extends i_2 {
    public final Object origin;

    public ByteOrigin(byte[] bytes) {
        super(17);
        // A null array fails here with a NullPointerException whose message is "origin".
        Objects.requireNonNull(bytes, "origin");
        this.origin = bytes;
    }

    @Override
    public final String toString() {
        // Arrays print an identity-based string, so this never shows the byte contents.
        return ByteOrigin.class.getSimpleName() + "[" + this.origin.toString() + "]";
    }
}
