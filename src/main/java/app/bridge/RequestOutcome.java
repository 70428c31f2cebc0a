/*
 * Final states of a request, each with a string name. For example, TIMED_OUT carries "timedOut".
 */
package app.bridge;

public enum RequestOutcome { AUTHORIZED("authorized"), DENIED("denied"), CANCELLED("cancelled"), SUPERSEDED("superseded"), TIMED_OUT("timedOut"), UNAVAILABLE("unavailable"); public final String wireName; RequestOutcome(String s) { this.wireName = s; } }
