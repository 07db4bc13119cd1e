// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import local.standin.ConsoleServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    private Bukkit() {
    }

    public static ScoreboardManager getScoreboardManager() {
        return ConsoleServer.current;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(ConsoleServer.current.online.values());
    }

    public static PluginManager getPluginManager() {
        return ConsoleServer.current;
    }

    /** The online player of that name, ignoring case, else null. */
    public static Player getPlayer(String name) {
        return ConsoleServer.current.online.get(name.toLowerCase());
    }

    /** That online player, else an offline one with the name as typed. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : () -> name;
    }
}
