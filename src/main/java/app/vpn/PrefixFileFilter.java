/*
 * Accepts files whose name starts with the prefix plus an underscore, case-sensitively. Prefix
 * "log" accepts "log_1" but not "logs_1".
 */
package app.vpn;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return StringsKt.startsWith(name, prefix + "_", false);
    }
}
