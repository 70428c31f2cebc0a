/*
 * Volatile slot for one OwnedEntry, visible across threads after each write.
 */
package app.vpn;

public final class EntryHolder {
    public volatile OwnedEntry entry;
}
