/*
 * Runs the permissions plug-in end to end on ConsoleServer. Before each test, freshServer deletes
 * the plugins folder. restart then reloads the static GroupManager.cfg and PermissionsManager.cfg
 * from their files, starts a server that enables the plug-in, makes alice an operator and joins
 * her. Tests type /perms lines as alice through cmd, which returns only the messages that line
 * sent her. They then check the YAML files as saved, the manager methods, and what the server
 * reports through perm, list and chat. Jobs checks each command and API call doing its work; Rules
 * checks refusals, help, case handling and how group and own permissions combine.
 */
package me.raltato.craqsperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import local.standin.ConsoleServer;
import me.raltato.craqsperms.commands.Permissions_CMD;
import me.raltato.craqsperms.methods.GroupManager;
import me.raltato.craqsperms.methods.PermissionsManager;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Drives the plug-in through the stand-in server, as a fresh server in target/test-server with
 * alice, an operator, online.
 */
class CraqsPermissionsTest {

    /**
     * Success replies begin with the command prefix and the §e colour code; tests append the
     * expected text to it.
     */
    static final String DONE = Permissions_CMD.prefix + "§e";
    static final List<String> NO_GROUP = List.of(Permissions_CMD.prefix + "§cDie Gruppe gibt es nicht!");
    /**
     * Alice's tab-list line is the default group's saved prefix "&7[&aDefault&7]" with & codes
     * turned into § codes, then a space, then her name, since list() joins the team prefix and the
     * name.
     */
    static final String DEFAULT_LINE = "§7[§aDefault§7] alice";
    /**
     * The reply to add and remove when the named player is not online, as for bob, who never
     * joined in those tests.
     */
    static final List<String> OFFLINE = List.of(Permissions_CMD.prefix + "§cDer Spieler ist nicht online!");

    ConsoleServer server;
    Player alice;

    @BeforeEach
    void freshServer() throws Exception {
        // Walk lists each folder before its contents, so reverse order deletes the deepest paths
        // first; File.delete fails on a folder that still holds files, and a failed delete is
        // ignored here.
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        restart();
    }

    /** What a new start reads: the files as they are, a new server, alice joining as operator. */
    void restart() throws Exception {
        // The managers' static configurations are reloaded from disk, so their cfg holds only what
        // the files now hold; that is an empty configuration after freshServer deleted the files.
        GroupManager.cfg = YamlConfiguration.loadConfiguration(GroupManager.file);
        PermissionsManager.cfg = YamlConfiguration.loadConfiguration(PermissionsManager.file);
        // The constructor enables the plug-in before alice exists, so she reaches it only through
        // the join event; the enable test runs onEnable again to cover players already online.
        server = new ConsoleServer();
        // As an operator, alice holds every node that no attachment sets, such as whatever /perms
        // checks. Bob is no operator, so a true perm for him can only come from an attachment the
        // plug-in set.
        server.op("alice");
        alice = server.join("alice");
    }

    /**
     * Returns the reply to one command line: only the messages alice received while it ran.
     */
    List<String> cmd(String line) {
        return server.cmd("alice", line);
    }

    static FileConfiguration saved(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns alice's own nodes as saved, keyed by UUID; ConsolePlayer derives that UUID from the
     * lower-cased name, so it stays the same after restart.
     */
    List<String> ownPermissions(Player p) {
        return saved(PermissionsManager.file).getStringList("Permissions.Players." + p.getUniqueId());
    }

    @Nested
    class Jobs {

        @Test
        void enableSavesDefaultGroupAndGrantsPlayersAlreadyOnline() {
            // The first enable wrote the default group as the only group, with its prefix, its
            // suffix and three nodes.
            FileConfiguration groups = saved(GroupManager.file);
            assertEquals(List.of("default"), groups.getStringList("Permissions.Groups.AllGroups"));
            assertEquals("&7[&aDefault&7]", groups.getString("Permissions.Groups.default.Prefix"));
            assertEquals("&7:", groups.getString("Permissions.Groups.default.Suffix"));
            assertEquals(List.of("essentials.msg", "essentials.reply", "essentials.chat"),
                    groups.getStringList("Permissions.Groups.default.Permissions"));
            GroupManager.addPermission("default", "kit.start");
            // kit.start joined the group after alice was online, so the assert checks that a
            // second onEnable grants group nodes to players already online.
            Main.getInstance().onEnable();
            assertTrue(server.perm("alice", "kit.start"));
        }

        @Test
        void joinPutsPlayerOnTheTeamOfHisGroupAndLoadsItsPermissions() {
            assertEquals(List.of(DEFAULT_LINE), server.list());
            assertTrue(server.perm("alice", "essentials.msg"));
            cmd("perms groups create vip");
            // Bob is put in vip by name before he ever joins.
            cmd("perms groups vip user add bob");
            cmd("perms groups vip add fly.use");
            server.join("bob");
            // Bob joining with a group already set does not add him to default.
            assertEquals(List.of("alice"), GroupManager.getUsers("default"));
            // Bob's line has no prefix, because vip was created without one.
            assertEquals(List.of(DEFAULT_LINE, "bob"), server.list());
            assertTrue(server.perm("bob", "fly.use"));
            // Membership of vip takes the place of default, and bob is no operator, so
            // essentials.msg reads false.
            assertFalse(server.perm("bob", "essentials.msg"));
        }

        @Test
        void chatLineHasPrefixNameSuffixAndKeepsPercent() {
            // The % in the message must reach String.format as the second argument. Inside the
            // format string, "% s" is an invalid spec, so chat would catch the exception and
            // return null.
            assertEquals(DEFAULT_LINE + "§7: 100% sure", server.chat("alice", "100% sure"));
        }

        @Test
        void addStoresPermissionLowerCasedAndGrantsItAtOnce() throws Exception {
            // The typed "Kit.Use" is saved as "kit.use" and granted at once.
            assertEquals(List.of(DONE + "Permission erfolgreich hinzugefügt."), cmd("perms add Kit.Use alice"));
            assertTrue(ownPermissions(alice).contains("kit.use"));
            assertTrue(server.perm("alice", "kit.use"));
            // restart keeps the files, so the node must come back from them when alice joins the
            // new server.
            restart();
            assertTrue(server.perm("alice", "kit.use"));
            assertEquals(OFFLINE, cmd("perms add kit.use bob"));
        }

        @Test
        void removeDropsPermissionAtOnce() {
            cmd("perms add kit.use alice");
            assertEquals(List.of(DONE + "Permission erfolgreich gelöscht."), cmd("perms remove kit.use alice"));
            assertFalse(ownPermissions(alice).contains("kit.use"));
            assertFalse(server.perm("alice", "kit.use"));
            assertEquals(OFFLINE, cmd("perms remove kit.use bob"));
        }

        @Test
        void resetDefaultsWritesTheDefaultListThatJoiningPlayersGet() {
            cmd("perms resetdefaults");
            assertEquals(List.of("essentials.spawn", "essentials.tpa", "essentials.tpaccept", "essentials.tpdeny",
                    "essentials.msg", "essentials.reply", "chatex.chat"),
                    saved(PermissionsManager.file).getStringList("Permissions.Default"));
            server.join("bob");
            // Bob is no operator, so essentials.spawn reading true means the joining player got
            // the reset default list.
            assertTrue(server.perm("bob", "essentials.spawn"));
        }

        @Test
        void createGroupOnceThenRefuse() {
            assertEquals(List.of(DONE + "Die Gruppe wurde erfolgreich erstellt!"), cmd("perms groups create vip"));
            assertTrue(saved(GroupManager.file).getBoolean("Permissions.Groups.vip.Registered"));
            assertEquals(List.of(Permissions_CMD.prefix + "§cDie Gruppe gibt es bereits!"), cmd("perms groups create vip"));
        }

        @Test
        void deleteGroupOnceThenRefuse() {
            cmd("perms groups create vip");
            assertEquals(List.of(DONE + "Die Gruppe wurde erfolgreich gelöscht!"), cmd("perms groups delete vip"));
            // Deleting removes vip from AllGroups, leaving only default.
            assertEquals(List.of("default"), saved(GroupManager.file).getStringList("Permissions.Groups.AllGroups"));
            assertEquals(NO_GROUP, cmd("perms groups delete vip"));
        }

        @Test
        void usersListsTheGroupsUsers() {
            // The reply is a header line, then one "§7 - name" line per member.
            assertEquals(List.of(DONE + "Spieler der Gruppe §bdefault§e:", "§7 - alice"), cmd("perms groups users default"));
        }

        @Test
        void setPrefixAndSuffixShowInChat() {
            assertEquals(List.of(DONE + "Prefix wurde gesetzt!"), cmd("perms groups default set prefix &c[VIP]"));
            assertEquals(List.of(DONE + "Suffix wurde gesetzt!"), cmd("perms groups default set suffix &f>"));
            assertEquals("&c[VIP]", saved(GroupManager.file).getString("Permissions.Groups.default.Prefix"));
            // The chat line is prefix, space, name, suffix, space, message, with & codes
            // translated: "§c[VIP]" + " alice" + "§f>" + " hi".
            assertEquals("§c[VIP] alice§f> hi", server.chat("alice", "hi"));
        }

        @Test
        void userAddAndRemoveAlsoForANameThatNeverJoined() {
            cmd("perms groups create vip");
            // Carol never joined, so getOfflinePlayer gives her name as typed and it is saved with
            // its capital; removing "carol" then matches it ignoring case.
            assertEquals(List.of(DONE + "User wurde erfolgreich zu der Gruppe hinzugefügt!"), cmd("perms groups vip user add Carol"));
            assertEquals(List.of("Carol"), saved(GroupManager.file).getStringList("Permissions.Groups.vip.Users"));
            assertEquals(List.of(DONE + "User wurde erfolgreich aus der Gruppe gelöscht!"), cmd("perms groups vip user remove carol"));
            assertEquals(List.of(), GroupManager.getUsers("vip"));
        }

        @Test
        void groupPermissionsReachMembersOnTheirNextJoin() {
            server.join("bob");
            assertEquals(List.of(DONE + "Rechte erfolgreich zur Gruppe hinzugefügt!"), cmd("perms groups default add kit.start"));
            // A node added to the group does not reach bob while he stays online.
            assertFalse(server.perm("bob", "kit.start"));
            // Joining a name already online replaces bob with a new player and fires the join
            // event again, which is how these tests model his next login.
            server.join("bob");
            assertTrue(server.perm("bob", "kit.start"));
            assertEquals(List.of(DONE + "Rechte erfolgreich von der Gruppe entfernt!"), cmd("perms groups default remove kit.start"));
            cmd("perms add kit.use bob");
            // Without a new join, bob has already lost kit.start after the group removal and a
            // personal add, and the next join keeps it off.
            assertFalse(server.perm("bob", "kit.start"));
            server.join("bob");
            assertFalse(server.perm("bob", "kit.start"));
        }

        @Test
        void otherFormsGetTheHelp() {
            List<String> help = cmd("perms nonsense");
            // Any unknown form answers with the 12 help lines, the first being the usage of add.
            assertEquals(12, help.size());
            assertEquals("§e/perms add [Permission] [Player]", help.get(0));
        }

        @Test
        void timedMembershipTabOrderAndDefaultListForOtherPlugins() {
            GroupManager.createGroup("vip");
            // With 1, alice is still in vip when checkGroup runs straight away; with -1, the check
            // drops her from vip and removes her TimedGroups entry.
            GroupManager.addUserTimed("vip", alice, 1);
            GroupManager.checkGroup(alice, "vip");
            assertEquals(List.of("alice"), GroupManager.getUsers("vip"));
            GroupManager.addUserTimed("vip", alice, -1);
            GroupManager.checkGroup(alice, "vip");
            assertEquals(List.of(), GroupManager.getUsers("vip"));
            assertEquals(null, saved(GroupManager.file).get("Permissions.TimedGroups." + alice.getUniqueId() + ".vip"));

            // Default reads 999999999 here; names are matched ignoring case, as "VIP" finds the 5
            // set on vip.
            assertEquals(999999999, GroupManager.getTabOrder("default"));
            GroupManager.setTabOrder("vip", 5);
            assertEquals(5, GroupManager.getTabOrder("VIP"));

            // Default nodes are saved lower-cased and removed ignoring case, and a later join
            // grants what is left.
            PermissionsManager.addDefaultPermission("Home.Set");
            PermissionsManager.addDefaultPermission("warp.use");
            PermissionsManager.removeDefaultPermission("WARP.USE");
            assertEquals(List.of("home.set"), saved(PermissionsManager.file).getStringList("Permissions.Default"));
            server.join("bob");
            assertTrue(server.perm("bob", "home.set"));
        }

        @Test
        void aPrefixlessGroupStillLetsThePluginEnable() throws Exception {
            // vip gets no prefix when created; the restart enables the plug-in with that group
            // saved, and the users list still answers afterwards with the header and no members.
            cmd("perms groups create vip");
            restart();
            assertEquals(List.of(DONE + "Spieler der Gruppe §bvip§e:"), cmd("perms groups users vip"));
        }
    }

    @Nested
    class Rules {

        @Test
        void anUnknownGroupIsRefusedByEveryGroupCommand() {
            for (String line : List.of("groups users vip", "groups vip set prefix x",
                    "groups vip set suffix x", "groups vip user add bob", "groups vip user remove bob",
                    "groups vip add x", "groups vip remove x")) {
                // The line is passed as the assert message, to name the form that failed.
                assertEquals(NO_GROUP, cmd("perms " + line), line);
            }
        }

        @Test
        void onlyPlayersWithPermsCmdAreServed() {
            server.join("bob");
            assertEquals(List.of(Permissions_CMD.prefix + "§cDu hast keine Rechte für diesen Befehl!"),
                    server.cmd("bob", "perms groups create vip"));
            // An empty CommandSender plays the console, which is not a Player; the call returns
            // true, yet no vip group is created.
            CommandSender console = new CommandSender() {
            };
            assertTrue(new Permissions_CMD().onCommand(console, null, "perms", new String[] {"groups", "create", "vip"}));
            assertFalse(GroupManager.exists("vip"));
        }

        @Test
        void everyOtherFormGetsTheHelp() {
            // Each form falls through to the 12 help lines, including "", where "perms " is
            // trimmed to "perms" with no arguments left.
            for (String line : List.of("", "x y z", "groups x y", "x y", "groups vip x y", "x vip add y",
                    "groups vip set x y", "groups vip user x y", "groups vip x y z", "x vip set prefix y", "a b c d e f")) {
                assertEquals(12, cmd("perms " + line).size(), line);
            }
        }

        @Test
        void groupNamesAndNodesIgnoreCase() {
            cmd("perms groups create VIP");
            // Names ignore case: vip counts as the VIP just created, and Vip or vIP reach the same
            // group, whose node is stored as fly.use.
            assertEquals(List.of(Permissions_CMD.prefix + "§cDie Gruppe gibt es bereits!"), cmd("perms groups create vip"));
            cmd("perms groups Vip add Fly.Use");
            cmd("perms groups vIP set prefix &c[VIP]");
            assertEquals(List.of("fly.use"), GroupManager.getPermissions("vip"));
            assertEquals("&c[VIP]", GroupManager.getPrefix("VIP"));
        }

        @Test
        void removalDropsEveryCopyIgnoringCase() {
            // Two adds store two copies; one removal in capitals must drop both.
            cmd("perms groups default add fly.use");
            cmd("perms groups default add fly.use");
            cmd("perms groups default remove FLY.USE");
            assertFalse(GroupManager.getPermissions("default").contains("fly.use"));
            PermissionsManager.addPermission(alice, "Kit.Use");
            cmd("perms add kit.use alice");
            cmd("perms remove KIT.USE alice");
            // kit.use was added twice, once through the API as "Kit.Use"; after one removal in
            // capitals, only craq.ist.cool is left in alice's own list.
            assertEquals(List.of("craq.ist.cool"), ownPermissions(alice));
        }

        @Test
        void aGroupStillGrantsWhatThePlayerLostHimself() {
            cmd("perms groups default add fly.use");
            // Alice joins again so the group's fly.use reaches her; her own add and remove must
            // then leave the group's grant in place.
            server.join("alice");
            cmd("perms add fly.use alice");
            cmd("perms remove fly.use alice");
            assertTrue(server.perm("alice", "fly.use"));
        }

        @Test
        void aDeletedGroupCreatedAgainHasItsSettingsBack() {
            cmd("perms groups create vip");
            cmd("perms groups vip set prefix &c[VIP]");
            cmd("perms groups vip user add alice");
            cmd("perms groups delete vip");
            // Re-creating vip is reported as a new group. Yet after alice joins again, her line
            // shows vip's old prefix, so both the prefix and the membership outlived the delete.
            assertEquals(List.of(DONE + "Die Gruppe wurde erfolgreich erstellt!"), cmd("perms groups create vip"));
            server.join("alice");
            assertEquals(List.of("§c[VIP] alice"), server.list());
        }
    }
}
