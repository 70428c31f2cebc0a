package service.diagnostics;

import java.util.Set;

/**
 * Encodes an entry as one tab-separated line: sequence, time, role, stage code, detail.
 */
public final class JournalEntryCodec {
    public static final JournalEntryCodec instance = new JournalEntryCodec();
    /**
     * One to 160 characters from a fixed set with no tabs or newlines, so a detail cannot break
     * the line format.
     */
    public static final Q2.d_2 detailPattern = new Q2.d_2("^[A-Za-z0-9_.$#:@-]{1,160}$");
    public static final Set<String> processRoles = m3.a_2.N(new String[]{"main", "remote", "other"});

    public static String encode(JournalEntry entry) {
        String sequenceValue = String.valueOf(entry.sequence);
        String occurredAtValue = String.valueOf(entry.occurredAtMs);
        String safeRole = entry.processRole;
        // A null or unknown role is written as "other".
        if (!processRoles.contains(safeRole)) {
            safeRole = null;
        }
        if (safeRole == null) {
            safeRole = "other";
        }
        String stageValue = entry.stage.code;
        String maybeDetail = entry.detail;
        if (maybeDetail != null && detailPattern.a(maybeDetail)) {
        } else {
            maybeDetail = null;
        }
        // A missing or invalid detail becomes an empty last field.
        String safeDetail = maybeDetail != null ? maybeDetail : "";
        return A2.j_2.p0(A2.k_2.i0(new String[]{sequenceValue, occurredAtValue, safeRole, stageValue, safeDetail}), "\t", null, null, null, 62);
    }
}
