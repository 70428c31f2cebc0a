/*
 * Abstract Commons IO supplier base that carries a public, mutable ByteOrigin field.
 */
package app.payload;

import org.apache.commons.io.build.AbstractSupplier;

public abstract class OriginHolder extends AbstractSupplier<Object, OriginHolder> {
    public ByteOrigin origin;

    public OriginHolder(int kind) {
        super();
    }
}
