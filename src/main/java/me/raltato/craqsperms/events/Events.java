/*
 * Reacts to player joins and chat messages, using the group data in GroupManager. On join, a
 * player whose name appears in no group's user list is added to "default". The player is then
 * placed on the scoreboard team of the last group listing them, and their permissions are
 * refreshed. On chat, the message format is rebuilt from the player's group prefix and suffix.
 * Player names are always matched case-insensitively.
 */
package me.raltato.craqsperms.events;

import me.raltato.craqsperms.Main;
import me.raltato.craqsperms.methods.GroupManager;
import me.raltato.craqsperms.methods.PermissionsManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Events implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        // The loop does not break, so every group is scanned even after a match; only the flag
        // matters.
        boolean isInGroup = false;
        for (String group : GroupManager.getGroups()) {
            if (GroupManager.getUsers(group).stream().anyMatch(p.getName()::equalsIgnoreCase)) {
                isInGroup = true;
            }
        }

        if (!isInGroup) {
            GroupManager.addUser("default", p);
        }


        // With several matching groups, the one returned last by getGroups becomes the team.
        String team = "";
        for (String group : GroupManager.getGroups()) {
            if (GroupManager.getUsers(group).stream().anyMatch(p.getName()::equalsIgnoreCase)) {
                team = group;
            }
        }
        Main.addTeam(team, p);

        PermissionsManager.refreshPermissions(p);
    }

    /**
     * HIGHEST runs after lower-priority listeners, so the format set here overrides theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent e) {
        String prefix = "";
        String suffix = "";
        String msg = e.getMessage();
        Player p = e.getPlayer();

        // The default group's values are read first so that any later matching group in the loop
        // can override them.
        if (GroupManager.getGroups().contains("default")) {
            if (GroupManager.exists("default")) {
                if (GroupManager.getUsers("default").stream().anyMatch(p.getName()::equalsIgnoreCase)) {
                    prefix = GroupManager.getPrefix("default");
                    suffix = GroupManager.getSuffix("default");
                }
            }
        }

        for (String group : GroupManager.getGroups()) {
            group = group.toLowerCase();
            if (GroupManager.getUsers(group).stream().anyMatch(p.getName()::equalsIgnoreCase)) {
                // Null values are skipped, so a group without a prefix keeps the prefix taken from
                // an earlier match.
                if (GroupManager.getPrefix(group) != null) {
                    prefix = GroupManager.getPrefix(group);
                }
                if (GroupManager.getSuffix(group) != null) {
                    suffix = GroupManager.getSuffix(group);
                }
            }
        }

        // '&' colour codes are translated only when both values are non-null.
        if (prefix != null && suffix != null) {
            prefix = ChatColor.translateAlternateColorCodes('&', prefix);
            suffix = ChatColor.translateAlternateColorCodes('&', suffix);
        }
        // The format is passed through String.format, so '%' in the message must be escaped
        e.setFormat(prefix + " " + p.getName() + suffix + " " + msg.replace("%", "%%"));

    }
}
