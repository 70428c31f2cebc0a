package app.payload;

import java.nio.charset.Charset;
import java.nio.file.OpenOption;

import app.constants.OpenOptionsHolder;

public abstract class Payload extends OriginHolder {
    static {
        // Reading the shared empty option array makes sure its holder is initialised.
        OpenOption[] options = OpenOptionsHolder.EMPTY;
    }

    public Payload() {
        super(17);
        Charset.defaultCharset();
        Charset.defaultCharset();
        // The snapshot is built from this payload but not kept in any field here.
        new DataSnapshot(this);
    }
}
