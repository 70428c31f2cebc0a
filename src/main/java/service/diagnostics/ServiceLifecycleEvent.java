/*
 * The two lifecycle events of a service: created and destroyed.
 */
package service.diagnostics;

public enum ServiceLifecycleEvent {
    SERVICE_CREATED,
    SERVICE_DESTROYED
}
