// Stand-in of a Minecraft server running the Bukkit API (not a real server): it loads the plug-in
// that plugin.yml on the classpath names and takes console lines that let a person act as players.
package local.standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements ScoreboardManager, PluginManager {

    /** The running server, which the Bukkit stand-in serves. */
    public static ConsoleServer current;

    /** Online players by lower-cased name, in the order they joined. */
    public final Map<String, ConsolePlayer> online = new LinkedHashMap<>();
    /** plugin.yml commands and aliases by lower-cased name. */
    public final Map<String, ConsoleCommand> commands = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Reads plugin.yml from the classpath, creates the main class, registers its commands, enables it. */
    @SuppressWarnings("unchecked")
    public ConsoleServer() throws Exception {
        current = this;
        Map<String, Object> description;
        try (InputStream in = ConsoleServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        if (declared != null) {
            declared.forEach((name, entry) -> {
                ConsoleCommand command = new ConsoleCommand();
                commands.put(name.toLowerCase(), command);
                if (entry != null && entry.get("aliases") instanceof List<?> aliases) {
                    aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
                }
            });
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        // Only onEnable is called, with no onLoad before it, whereas a Bukkit server calls onLoad
        // when it loads a plug-in.
        run(plugin::onEnable);
    }

    public ConsolePlayer join(String name) {
        ConsolePlayer player = new ConsolePlayer(name);
        // Joining a name already online puts a new player, with no attachments or scoreboard, in
        // its place, and no quit event fires for the old one; a real server kicks the older login
        // instead.
        online.put(name.toLowerCase(), player);
        fire((PlayerJoinEvent) () -> player);
        return player;
    }

    public void quit(String name) {
        // No PlayerQuitEvent is fired here, unlike on a Bukkit server, so listeners never see a
        // quit.
        online.remove(name.toLowerCase());
    }

    public void op(String name) {
        ops.add(name.toLowerCase());
    }

    /** A command typed by that player; returns what he was sent meanwhile. */
    public List<String> cmd(String name, String line) {
        ConsolePlayer player = online.get(name.toLowerCase());
        int before = player.received.size();
        String[] words = line.trim().split("\\s+");
        ConsoleCommand command = commands.get(words[0].toLowerCase());
        // An unknown command is printed to the console only, whereas a Bukkit server tells the
        // player.
        if (command == null || command.executor == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            // The boolean from onCommand is ignored and a runtime exception is only printed;
            // Bukkit sends the plugin.yml usage on false and an error message to the sender on an
            // exception.
            run(() -> command.executor.onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length)));
        }
        return List.copyOf(player.received.subList(before, player.received.size()));
    }

    /** Returns the chat line as it is shown, or null when it could not be formatted. */
    public String chat(String name, String message) {
        ConsolePlayer player = online.get(name.toLowerCase());
        Chat event = new Chat(player, message);
        fire(event);
        try {
            String line = String.format(event.format, player.getName(), message);
            System.out.println(line);
            return line;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean perm(String name, String node) {
        return online.get(name.toLowerCase()).hasPermission(node);
    }

    /** Each online player as the tab list shows him: team prefix and name. */
    public List<String> list() {
        List<String> lines = new ArrayList<>();
        for (ConsolePlayer player : online.values()) {
            Board.Group team = player.scoreboard == null ? null : player.scoreboard.teamOf(player.getName());
            lines.add((team == null ? "" : team.prefix) + player.getName());
        }
        return lines;
    }

    @Override
    public Scoreboard getNewScoreboard() {
        return new Board();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(annotation.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    private void fire(Object event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException ex) {
                    ex.getCause().printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /** An exception from the plug-in is printed and the server goes on. */
    private static void run(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    public static class ConsoleCommand extends PluginCommand {

        private CommandExecutor executor;

        @Override
        public void setExecutor(CommandExecutor executor) {
            this.executor = executor;
        }
    }

    public class ConsolePlayer implements Player {

        private final String name;
        private final List<Map<String, Boolean>> attachments = new ArrayList<>();
        private final List<String> received = new ArrayList<>();
        private Board scoreboard;

        ConsolePlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        /** The same for a name across joins and restarts. */
        @Override
        public UUID getUniqueId() {
            // The UUID depends only on the lower-cased name, so Alice and alice are one player. On
            // a real server it comes from the account, or from the exact name in offline mode.
            return UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8));
        }

        /** The latest attachment that sets the node decides; a node set on none is an operator's only. */
        @Override
        public boolean hasPermission(String node) {
            for (int i = attachments.size() - 1; i >= 0; i--) {
                Boolean value = attachments.get(i).get(node);
                if (value != null) {
                    return value;
                }
            }
            return ops.contains(name.toLowerCase());
        }

        @Override
        public void sendMessage(String message) {
            received.add(message);
            System.out.println(name + ": " + message);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin) {
            Map<String, Boolean> permissions = new HashMap<>();
            attachments.add(permissions);
            return new PermissionAttachment() {
                @Override
                public void setPermission(String node, boolean value) {
                    permissions.put(node, value);
                }

                @Override
                public boolean remove() {
                    return attachments.removeIf(attachment -> attachment == permissions);
                }
            };
        }

        @Override
        public void setScoreboard(Scoreboard scoreboard) {
            this.scoreboard = (Board) scoreboard;
        }
    }

    private static class Board implements Scoreboard {

        private final Map<String, Group> teams = new HashMap<>();
        /** The team of each player's name: one at a time. */
        private final Map<String, String> entries = new HashMap<>();

        @Override
        public Team registerNewTeam(String name) {
            if (teams.containsKey(name)) {
                throw new IllegalArgumentException("Team " + name + " already exists");
            }
            teams.put(name, new Group(name));
            return teams.get(name);
        }

        @Override
        public Team getTeam(String name) {
            return teams.get(name);
        }

        Group teamOf(String player) {
            return entries.containsKey(player) ? teams.get(entries.get(player)) : null;
        }

        private class Group implements Team {

            private final String name;
            private String prefix = "";

            Group(String name) {
                this.name = name;
            }

            @Override
            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }

            @Override
            public void addPlayer(OfflinePlayer player) {
                entries.put(player.getName(), name);
            }
        }
    }

    private static class Chat implements AsyncPlayerChatEvent {

        private final Player player;
        private final String message;
        private String format = "<%1$s> %2$s";

        Chat(Player player, String message) {
            this.player = player;
            this.message = message;
        }

        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public void setFormat(String format) {
            // Nothing is checked here. Bukkit's setFormat throws at once on a format that
            // String.format rejects; here the format fails only in chat, which then returns null.
            this.format = format;
        }
    }

    /** The console: one line a command, until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+", 3);
            String name = words.length > 1 ? words[1] : "";
            String rest = words.length > 2 ? words[2] : "";
            boolean needsOnline = Set.of("cmd", "chat", "perm").contains(words[0]);
            if (needsOnline && !server.online.containsKey(name.toLowerCase())) {
                System.out.println("No player " + name + " is online.");
                continue;
            }
            switch (words[0]) {
                case "join" -> server.join(name);
                case "quit" -> server.quit(name);
                case "op" -> server.op(name);
                case "cmd" -> server.cmd(name, rest);
                case "chat" -> server.chat(name, rest);
                case "perm" -> System.out.println(name + " " + rest + ": " + server.perm(name, rest));
                case "list" -> server.list().forEach(System.out::println);
                case "" -> { }
                default -> System.out.println("Lines: join NAME, quit NAME, op NAME, cmd NAME COMMAND, chat NAME MESSAGE, perm NAME NODE, list, stop");
            }
        }
    }
}
