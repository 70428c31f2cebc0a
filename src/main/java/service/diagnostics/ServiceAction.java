/*
 * Three commands for the service: stop, start and toggle.
 */
package service.diagnostics;

public enum ServiceAction {
    STOP,
    START,
    TOGGLE
}
