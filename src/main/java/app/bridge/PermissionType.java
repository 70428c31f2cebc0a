/*
 * The two kinds of permission a pending request can be waiting on.
 */
package app.bridge;

public enum PermissionType { NOTIFICATION, VPN }
