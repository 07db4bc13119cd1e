// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.command;

public abstract class Command {
}
