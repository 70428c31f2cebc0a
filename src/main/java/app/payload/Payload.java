package app.payload;

import java.nio.file.OpenOption;

import app.constants.OpenOptionsHolder;

public abstract class Payload extends OriginHolder {
    static {
        // Reading the shared empty option array makes sure its holder is initialised.
        OpenOption[] options = OpenOptionsHolder.EMPTY;
    }

    public Payload() {
        super(17);
        // The library builder's buffer-size checker (this::checkBufferSize) is not copied here.
    }
}
