/*
 * Handles the permissions chat command for players holding perms.cmd. It picks a command family by
 * argument count (1, 3, 4 or 5), then matches keywords. Per-player permission changes go to
 * PermissionsManager, and group creation, membership, permissions, prefix and suffix go to
 * GroupManager. Most replies start with the shared prefix, and any form that doesn't match prints
 * the help list. Senders that are not players get no reply, and the method returns true in every
 * case.
 */
package me.raltato.craqsperms.commands;

import me.raltato.craqsperms.methods.GroupManager;
import me.raltato.craqsperms.methods.PermissionsManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Permissions_CMD implements CommandExecutor {

    /**
     * Public, static and mutable, so the same value is put before every prefixed reply; the help
     * lines and the group user listing are sent without it.
     */
    public static String prefix = "§eYee§6Permissions §7§l| §r§e";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders skip every branch and reach the final return with no
        // message.
        if (sender instanceof Player) {
            Player p = (Player) sender;
            // This check guards every subcommand, including the help output, so a player without
            // the node only ever sees the refusal message.
            if (p.hasPermission("perms.cmd")) {
                // The argument count is checked before any keyword, so "/perms add some.node" with
                // two arguments falls to the last else and shows help instead of an error about
                // the missing player.
                if (args.length == 3) {
                    if (args[0].equalsIgnoreCase("add")) {
                        // Bukkit.getPlayer looks the target up by name among online players; an
                        // offline target is refused.
                        Player t = Bukkit.getPlayer(args[2]);
                        if (t == null) {
                            p.sendMessage(prefix + "§cDer Spieler ist nicht online!");
                            return true;
                        }
                        // The node is lowercased before it is stored, so "Essentials.Fly" becomes
                        // "essentials.fly"; the remove branch lowercases the same way, so the two
                        // calls match each other.
                        String perm = args[1].toLowerCase();
                        PermissionsManager.addPermission(t, perm);
                        p.sendMessage(prefix + "§ePermission erfolgreich hinzugefügt.");
                    } else if (args[0].equalsIgnoreCase("remove")) {
                        Player t = Bukkit.getPlayer(args[2]);
                        if (t == null) {
                            p.sendMessage(prefix + "§cDer Spieler ist nicht online!");
                            return true;
                        }
                        String perm = args[1].toLowerCase();
                        PermissionsManager.removePermission(t, perm);
                        p.sendMessage(prefix + "§ePermission erfolgreich gelöscht.");
                    } else if (args[0].equalsIgnoreCase("groups")) {
                        // In this three-argument form the action sits at args[1] and the group
                        // name at args[2], as in "/perms groups create vip"; the four- and
                        // five-argument forms put the group name at args[1] instead.
                        if (args[1].equalsIgnoreCase("create")) {
                            // The name is passed on as typed, without the lowercasing the
                            // four-argument branch applies.
                            String group = args[2];
                            // Checking existence first means createGroup is never called for a
                            // name that GroupManager already reports, so duplicates are refused
                            // with a message.
                            if (!GroupManager.exists(group)) {
                                GroupManager.createGroup(group);
                                p.sendMessage(prefix + "§eDie Gruppe wurde erfolgreich erstellt!");
                            } else { // GROUP EXISTS
                                p.sendMessage(prefix + "§cDie Gruppe gibt es bereits!");
                            }
                        } else if (args[1].equalsIgnoreCase("delete")) {
                            String group = args[2];
                            if (GroupManager.exists(group)) {
                                GroupManager.deleteGroup(group);
                                p.sendMessage(prefix + "§eDie Gruppe wurde erfolgreich gelöscht!");
                            } else { // Group does not exist
                                p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                            }
                        } else if (args[1].equalsIgnoreCase("users")) {
                            String group = args[2];
                            if (GroupManager.exists(group)) {
                                p.sendMessage(prefix + "§eSpieler der Gruppe §b" + group + "§e:");
                                // Each stored user entry is printed as a plain line without the
                                // prefix, in the order GroupManager returns them.
                                for (String user : GroupManager.getUsers(group)) {
                                    p.sendMessage("§7 - " + user);
                                }
                                // Returning here gives the same result as falling through to the
                                // final return.
                                return true;
                            } else {
                                p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                            }
                        } else { // other /permissions groups command
                            sendHelp(p);
                        }
                    } else { // other /permissions command
                        sendHelp(p);
                    }
                    // ENDE 3 ARGS
                } else if (args.length == 1) {
                    // Only this one keyword is accepted with a single argument, and the reset
                    // sends no confirmation to the sender.
                    if (args[0].equalsIgnoreCase("resetdefaults")) {
                        PermissionsManager.resetDefaultPermissions();
                    } else { // other /permissions command
                        sendHelp(p);
                    }
                    // ENDE 1 ARG
                } else if (args.length == 5) {
                    // Accepted layouts are "groups <group> set prefix|suffix <value>" and "groups
                    // <group> user add|remove <name>"; args[2] picks between the two.
                    if (args[0].equalsIgnoreCase("groups")) {
                        if (args[2].equalsIgnoreCase("set")) {
                            if (args[3].equalsIgnoreCase("prefix")) {
                                String group = args[1];
                                // The value is a single argument, so a prefix containing spaces
                                // cannot be entered; it is stored raw, and the '&' colour codes
                                // are translated where it is displayed.
                                String groupPrefix = args[4];
                                if (GroupManager.exists(args[1])) {
                                    GroupManager.setPrefix(group, groupPrefix);
                                    p.sendMessage(prefix + "§ePrefix wurde gesetzt!");
                                } else { // GROUP NOT EXIST
                                    p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                                }
                            } else if (args[3].equalsIgnoreCase("suffix")) {
                                String group = args[1];
                                String suffix = args[4];
                                if (GroupManager.exists(args[1])) {
                                    GroupManager.setSuffix(group, suffix);
                                    p.sendMessage(prefix + "§eSuffix wurde gesetzt!");
                                } else { // GROUP DOES NOT EXIST
                                    p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                                }
                            } else {
                                sendHelp(p);
                            }
                        } else if (args[2].equalsIgnoreCase("user")) {
                            if (args[3].equalsIgnoreCase("add")) {
                                String group = args[1];
                                if (GroupManager.exists(group)) {
                                    // Unlike add and remove for permissions, membership is changed
                                    // by name through getOfflinePlayer, so the target does not
                                    // need to be online.
                                    OfflinePlayer t = Bukkit.getOfflinePlayer(args[4]);
                                    GroupManager.addUser(group, t);
                                    p.sendMessage(prefix + "§eUser wurde erfolgreich zu der Gruppe hinzugefügt!");
                                } else { // Group does not exist
                                    p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                                }
                            } else if (args[3].equalsIgnoreCase("remove")) {
                                String group = args[1];
                                if (GroupManager.exists(group)) {
                                    OfflinePlayer t = Bukkit.getOfflinePlayer(args[4]);
                                    GroupManager.removeUser(group, t);
                                    p.sendMessage(prefix + "§eUser wurde erfolgreich aus der Gruppe gelöscht!");
                                } else { // Gruppe does not exist
                                    p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                                }
                            } else { // other /permissions groups user command
                                sendHelp(p);
                            }
                        } else { // other /permissions groups command
                            sendHelp(p);
                        }
                    } else { // other /permissions command
                        sendHelp(p);
                    }
                    // ENDE 5 ARGS
                } else if (args.length == 4) {
                    if (args[0].equalsIgnoreCase("groups")) {
                        // The group name is lowercased before the existence check, so "/perms
                        // groups VIP add x" looks up "vip".
                        String group = args[1].toLowerCase();
                        if (args[2].equalsIgnoreCase("add")) {
                            if (GroupManager.exists(group)) {
                                // The permission node is passed on as typed here, with no
                                // lowercasing.
                                String perm = args[3];
                                GroupManager.addPermission(group, perm);
                                p.sendMessage(prefix + "§eRechte erfolgreich zur Gruppe hinzugefügt!");
                            } else { // Group does not exist
                                p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                            }
                        } else if (args[2].equalsIgnoreCase("remove")) {
                            if (GroupManager.exists(group)) {
                                String perm = args[3];
                                GroupManager.removePermission(group, perm);
                                p.sendMessage(prefix + "§eRechte erfolgreich von der Gruppe entfernt!");
                            } else { // Group does not exist
                                p.sendMessage(prefix + "§cDie Gruppe gibt es nicht!");
                            }
                        } else { // other /permissions groups command
                            sendHelp(p);
                        }
                    } else { // other /permissions command
                        sendHelp(p);
                    }
                    // ENDE 4 ARGS
                } else { // other /permissions command
                    sendHelp(p);
                }
            } else {
                // Sent to players who lack perms.cmd, whatever arguments they gave.
                p.sendMessage(prefix + "§cDu hast keine Rechte für diesen Befehl!");
            }
        }

        // Returning true even for unmatched input keeps Bukkit from printing the command's usage
        // text, because sendHelp already covers that.
        return true;
    }

    /**
     * Each line mirrors one argument layout matched in onCommand; the lines are sent without the
     * shared prefix.
     */
    public void sendHelp(Player p) {
        p.sendMessage("§e/perms add [Permission] [Player]");
        p.sendMessage("§e/perms remove [Permission] [Player]");
        p.sendMessage("§e/perms resetdefaults");
        p.sendMessage("§e/perms groups [Group] set prefix [PREFIX]");
        p.sendMessage("§e/perms groups [Group] set suffix [SUFFIX]");
        p.sendMessage("§e/perms groups create [GROUP-NAME]");
        p.sendMessage("§e/perms groups delete [GROUP-NAME]");
        p.sendMessage("§e/perms groups users [GROUP-NAME]");
        p.sendMessage("§e/perms groups [GROUP] user add [NAME]");
        p.sendMessage("§e/perms groups [GROUP] user remove [NAME]");
        p.sendMessage("§e/perms groups [GROUP] add [PERMISSION]");
        p.sendMessage("§e/perms groups [GROUP] remove [PERMISSION]");
    }
}
