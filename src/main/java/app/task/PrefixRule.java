package app.task;

import java.util.List;

/**
 * Package-name prefixes; DispatchSupplier kind 3 turns them into a regex that matches any name
 * starting with one of them.
 */
public final class PrefixRule {
    public final List<String> prefixes;

    public PrefixRule(List<String> prefixes) {
        this.prefixes = prefixes;
    }
}
