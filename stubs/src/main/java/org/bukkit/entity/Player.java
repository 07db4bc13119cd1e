// Stand-in of the Bukkit API (not the real one): only what CraqsPermissions calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends OfflinePlayer, CommandSender {

    boolean hasPermission(String name);

    void sendMessage(String message);

    UUID getUniqueId();

    PermissionAttachment addAttachment(Plugin plugin);

    void setScoreboard(Scoreboard scoreboard);
}
