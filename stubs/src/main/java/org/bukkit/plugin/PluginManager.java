// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
