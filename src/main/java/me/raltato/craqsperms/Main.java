package me.raltato.craqsperms;

import me.raltato.craqsperms.commands.Permissions_CMD;
import me.raltato.craqsperms.events.Events;
import me.raltato.craqsperms.methods.GroupManager;
import me.raltato.craqsperms.methods.PermissionsManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Plugin entry point. It holds the shared instance and one scoreboard whose teams mirror the
 * groups.
 */
public class Main extends JavaPlugin {

    public static Main m;
    public static Scoreboard sb;


    @Override
    public void onEnable() {
        if (!GroupManager.file.exists()) {
            GroupManager.saveDefaults();
        }
        // Each group becomes a team with exactly the group's name, so group names double as team
        // names for addTeam.
        sb = Bukkit.getScoreboardManager().getNewScoreboard();
        for (String group : GroupManager.getGroups()) {
            registerTeam(group);
        }
        // Set before listeners and the command are registered, so getInstance returns this plugin
        // once either can run.
        m = this;
        loadEvents();
        loadCommands();
        // Players already online when the plugin enables get no join event, so their permissions
        // are refreshed here.
        for (Player p : Bukkit.getOnlinePlayers()) {
            PermissionsManager.refreshPermissions(p);
        }

    }

    /**
     * A group whose prefix was never set gets a team without a prefix.
     */
    private static void registerTeam(String group) {
        sb.registerNewTeam(group);
        if (GroupManager.getPrefix(group) != null) {
            String prefix = ChatColor.translateAlternateColorCodes('&', GroupManager.getPrefix(group));
            // The trailing space keeps the prefix apart from the player name shown by the team.
            sb.getTeam(group).setPrefix(prefix + " ");
        }
    }

    private void loadEvents() {
        Bukkit.getPluginManager().registerEvents(new Events(), this);
    }

    private void loadCommands() {
        getCommand("permissions").setExecutor(new Permissions_CMD());
    }


    public static Main getInstance() {
        return m;
    }

    /**
     * A group created after onEnable gets its team here. The shared scoreboard is pushed to every
     * online player so all of them see the team prefix.
     */
    public static void addTeam(String team, Player p) {
        if (sb.getTeam(team) == null) {
            registerTeam(team);
        }
        sb.getTeam(team).addPlayer(p);
        for (Player all : Bukkit.getOnlinePlayers()) {
            all.setScoreboard(sb);
        }
    }
}
