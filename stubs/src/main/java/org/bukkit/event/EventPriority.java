// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.event;

/** Handlers run in this order, lowest first. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
