/*
 * Immutable value for one diagnostics journal line: sequence number, epoch-millisecond timestamp,
 * process role, runtime stage and an optional detail. equals compares all five fields and hashCode
 * combines the same five, so two entries match only when every field does.
 */
package service.diagnostics;

import kotlin.jvm.internal.Intrinsics;

public final class JournalEntry {
    public final long sequence;
    public final long occurredAtMs;
    public final String processRole;
    public final RuntimeStage stage;
    public final String detail;

    public JournalEntry(long sequence, long occurredAtMs, String processRole, RuntimeStage stage, String detail) {
        // Only stage is null-checked here; detail is null when absent.
        Intrinsics.checkNotNullParameter(stage, "stage");
        this.sequence = sequence;
        this.occurredAtMs = occurredAtMs;
        this.processRole = processRole;
        this.stage = stage;
        this.detail = detail;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof JournalEntry)) {
            return false;
        }
        JournalEntry that = (JournalEntry) other;
        return this.sequence == that.sequence &&
                this.occurredAtMs == that.occurredAtMs &&
                Intrinsics.areEqual(this.processRole, that.processRole) &&
                this.stage == that.stage &&
                Intrinsics.areEqual(this.detail, that.detail);
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(this.sequence);
        result = result * 31 + Long.hashCode(this.occurredAtMs);
        result = result * 31 + this.processRole.hashCode();
        result = result * 31 + this.stage.hashCode();
        // A null detail hashes as 0, in line with equals treating two null details as equal.
        result = result * 31 + (this.detail == null ? 0 : this.detail.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "XxyunRuntimeJournalEntry(sequence=" + this.sequence +
                ", occurredAtMs=" + this.occurredAtMs +
                ", processRole=" + this.processRole +
                ", stage=" + this.stage +
                ", detail=" + this.detail + ")";
    }
}
