/*
 * Converts journal entries to and from single tab-separated lines made of sequence, timestamp,
 * role, stage code and detail. encode turns an unknown role into "other" and an unsafe detail into
 * an empty field; decode rejects any line that encode would not reproduce exactly.
 */
package service.diagnostics;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

public final class JournalEntryCodec {
    public static final JournalEntryCodec instance = new JournalEntryCodec();
    public static final JournalEntryCodec INSTANCE = instance;
    /**
     * A detail is 1 to 160 characters from letters, digits and _ . $ # : @ -, so it can never hold
     * a tab or newline that would break the line format.
     */
    public static final Regex detailPattern = new Regex("^[A-Za-z0-9_.$#:@-]{1,160}$");
    /**
     * The only role values that are written or accepted.
     */
    public static final Set<String> processRoles = SetsKt.setOf(new String[]{"main", "remote", "other"});

    public static String encode(JournalEntry entry) {
        String sequenceValue = String.valueOf(entry.sequence);
        String occurredAtValue = String.valueOf(entry.occurredAtMs);
        String safeRole = entry.processRole;
        // For example, role "background" becomes "other", and a null role also becomes "other"
        // because contains returns false.
        if (!processRoles.contains(safeRole)) {
            safeRole = null;
        }
        if (safeRole == null) {
            safeRole = "other";
        }
        String stageValue = entry.stage.code;
        String maybeDetail = entry.detail;
        if (maybeDetail == null || !detailPattern.matches(maybeDetail)) {
            maybeDetail = null;
        }
        String safeDetail = maybeDetail != null ? maybeDetail : "";
        // A limit of -1 means no truncation, so the five fields are joined in full; sequence 7,
        // time 1000, role main and no detail give "7\t1000\tmain\t<code>\t".
        return CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{sequenceValue, occurredAtValue, safeRole, stageValue, safeDetail}), "\t", "", "", -1, "...", null);
    }

    /**
     * Reads one line written by encode; any other line, such as a torn or foreign one, gives null.
     */
    public static JournalEntry decode(String line) {
        // Limit -1 keeps trailing empty strings, so a line ending in a tab (no detail) still
        // splits into five fields.
        String[] fields = line.split("\t", -1);
        if (fields.length != 5 || !processRoles.contains(fields[2])) {
            return null;
        }
        RuntimeStage stage = null;
        // If no stage code equals the fourth field, stage stays null and the line is rejected.
        for (RuntimeStage candidate : RuntimeStage.values()) {
            if (candidate.code.equals(fields[3])) {
                stage = candidate;
            }
        }
        if (stage == null) {
            return null;
        }
        JournalEntry entry;
        try {
            // An empty detail field decodes as null, reversing encode's writing of null as empty.
            entry = new JournalEntry(Long.parseLong(fields[0]), Long.parseLong(fields[1]), fields[2], stage, fields[4].isEmpty() ? null : fields[4]);
        } catch (NumberFormatException e) {
            return null;
        }
        // Only a line that encode writes back unchanged is accepted, so decode is its exact inverse.
        return encode(entry).equals(line) ? entry : null;
    }
}
