package app.runtime;

/**
 * Placeholder queue produced by ServiceInitAction's default id; no caller reads a member of it.
 */
public final class TaskQueue {
}
