/*
 * Wraps a non-null byte array as a Commons IO supplier whose get returns that same array; a null
 * array fails construction with a NullPointerException naming origin.
 */
package app.payload;

import java.util.Objects;

import org.apache.commons.io.build.AbstractSupplier;

public final class ByteOrigin extends AbstractSupplier<byte[], ByteOrigin> {
    public final Object origin;

    public ByteOrigin(byte[] bytes) {
        super();
        Objects.requireNonNull(bytes, "origin");
        this.origin = bytes;
    }

    @Override
    public final byte[] get() {
        // The cast always holds because the constructor is the only writer of the final field and
        // stores a byte array there.
        return (byte[]) this.origin;
    }

    @Override
    public final String toString() {
        return ByteOrigin.class.getSimpleName() + "[" + this.origin.toString() + "]";
    }
}
