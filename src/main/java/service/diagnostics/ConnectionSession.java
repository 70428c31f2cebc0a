/*
 * Mutable record of one connection attempt: the job that collects for it and whether
 * SessionCompletion has completed it.
 */
package service.diagnostics;

import kotlinx.coroutines.Job;

public final class ConnectionSession {
    public Job collector;
    public boolean completed;
}
