package service.diagnostics;

public final class BindTracker {
    /**
     * 0 means nothing reported yet, 1 an ordinary failure, 2 a binder death.
     */
    public int state;
    /**
     * Raised on each new connection; failures tagged with an older generation are ignored.
     */
    public long generation;

    // Reports a failure only once per generation; a binder death outranks any other failure.
    public final synchronized String claimFailure(BindFailure failure, long failureGeneration) {
        if (failureGeneration != generation) {
            return null;
        }
        int rank;
        if (failure == BindFailure.BINDER_DIED) {
            rank = 2;
        } else {
            rank = 1;
        }
        if (rank <= state) {
            return null;
        }
        state = rank;
        return failure.message;
    }
}
