// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.command;

/** A command of a plug-in's plugin.yml; the server calls its executor. */
public abstract class PluginCommand extends Command {

    public abstract void setExecutor(CommandExecutor executor);
}
