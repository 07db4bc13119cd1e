// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.plugin.java;

import local.standin.ConsoleServer;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** The main class of a plug-in; the server creates it and calls onEnable. */
public abstract class JavaPlugin implements Plugin {

    public void onEnable() {
    }

    /** The plugin.yml command or alias of that name, else null. */
    public PluginCommand getCommand(String name) {
        return ConsoleServer.current.commands.get(name.toLowerCase());
    }
}
