// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.permissions;

/** Permissions given to a player; a node set on a later attachment wins over an earlier one. */
public interface PermissionAttachment {

    void setPermission(String name, boolean value);

    /** Takes this attachment off its player; false when he no longer holds it. */
    boolean remove();
}
