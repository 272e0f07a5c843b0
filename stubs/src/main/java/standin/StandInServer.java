// Stand-in for the Minecraft server program: loads one plug-in jar as a server does and plays the
// host's part from typed lines, printing what each player receives. The lines are listed in README.md.
package standin;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private final Server server;
    private final JavaPlugin plugin;
    private final CommandSender console;

    /** Loads the plug-in from its jar (or classes folder), gives it plugins/NAME/ under root, and enables it. */
    public StandInServer(File root, File pluginJar, PrintStream out) throws Exception {
        server = new Server(out);
        Bukkit.setServer(server);
        // The plug-in's own classes come from its jar first, so each start loads them afresh, as a server does.
        URLClassLoader loader = new URLClassLoader(new URL[]{pluginJar.toURI().toURL()}, StandInServer.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        Map<String, Object> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(root, "plugins/" + description.getName()), description, loader);
        console = new CommandSender() {
            public String getName() {
                return "console";
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public void sendMessage(String message) {
                server.print("console", message);
            }

            public void sendMessage(Component message) {
                server.print("console", Server.plain(message));
            }
        };
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer host = new StandInServer(new File("."), new File(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        host.stop();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one typed line. */
    public void line(String line) {
        String[] words = line.trim().split(" +");
        if (words.length > 1 && words[1].startsWith("/")) {
            command(sender(words[0]), words);
            return;
        }
        Player player = words.length > 1 ? player(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                Player joined = new Player(server, words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)));
                server.addPlayer(joined);
                print("join message", call(new PlayerJoinEvent(joined, Component.text(words[1] + " joined the game"))).joinMessage());
            }
            case "quit" -> {
                print("quit message", call(new PlayerQuitEvent(player, Component.text(words[1] + " left the game"))).quitMessage());
                server.removePlayer(player);
                player.setOnline(false);
            }
            case "tab" -> tab(sender(words[1]), line.substring(line.indexOf('/') + 1));
            case "tick" -> server.tick(Integer.parseInt(words[1]));
            case "ping" -> {
                PaperServerListPingEvent ping = new PaperServerListPingEvent(server.getOnlinePlayers().size(), server.getMaxPlayers());
                // Every online player is listed in the ping. A real server's ping lists only a
                // limited sample of the online players.
                server.getOnlinePlayers().forEach(p -> ping.getListedPlayers().add(new PaperServerListPingEvent.ListedPlayerInfo(p.getName(), p.getUniqueId())));
                call(ping);
                server.print("ping", "max " + ping.getMaxPlayers() + ", online " + ping.getNumPlayers() + ", listed "
                    + ping.getListedPlayers().stream().map(PaperServerListPingEvent.ListedPlayerInfo::name).toList());
            }
            case "die" -> print("death message", call(new PlayerDeathEvent(player, Component.text(words[1] + " died"))).deathMessage());
            case "advance" -> print("advancement message", call(new PlayerAdvancementDoneEvent(player,
                Component.text(words[1] + " has made the advancement [Stone Age]"))).message());
            case "pickup" -> server.print(words[1], !player.getCanPickupItems() ? "cannot pick up items"
                : call(new EntityPickupItemEvent(player)).isCancelled() ? "pickup cancelled" : "picked up the item");
            case "world" -> {
                // Like a game mode change, a world change leaves only the flight that the game mode allows.
                player.setGameMode(player.getGameMode());
                call(new PlayerChangedWorldEvent(player));
            }
            case "gamemode" -> {
                if (!call(new PlayerGameModeChangeEvent(player)).isCancelled()) player.setGameMode(GameMode.valueOf(words[2]));
            }
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[3]));
                if (words[2].equals("cursor")) player.setItemOnCursor(item);
                else player.getInventory().setItem(Integer.parseInt(words[2]), item);
            }
            case "open" -> {
                Block block = new Block(Material.valueOf(words[2]));
                for (int i = 3; i < words.length; i++) block.getState().getInventory().setItem(i - 3, new ItemStack(Material.valueOf(words[i])));
                Inventory before = player.getOpenInventory();
                if (!call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block)).isCancelled() && block.getState() != null) {
                    player.openInventory(block.getState().getInventory());
                    server.print(words[1], "the " + words[2] + " block itself opened");
                }
                view(player, before);
            }
            case "interact" -> {
                Inventory before = player.getOpenInventory();
                if (!call(new PlayerInteractAtEntityEvent(player, Bukkit.getPlayer(words[2]))).isCancelled()) {
                    server.print(words[1], "interaction with " + words[2] + " passed through");
                }
                view(player, before);
            }
            case "click" -> server.print(words[1], call(new InventoryClickEvent(player, Integer.parseInt(words[2]))).isCancelled()
                ? "click cancelled" : "click allowed");
            case "close" -> player.closeInventory();
            case "state" -> server.print(words[1] + " state", "metadata " + player.getMetadataKeys()
                + "; hidden from " + server.getOnlinePlayers().stream().filter(p -> p != player && !p.canSee(player)).map(Player::getName).toList()
                + "; effects " + player.getActivePotionEffects() + "; weather " + player.getPlayerWeather()
                + "; allow flight " + player.getAllowFlight() + "; flying " + player.isFlying()
                + "; invulnerable " + player.isInvulnerable() + "; pickup " + player.getCanPickupItems()
                + "; sleeping ignored " + player.isSleepingIgnored() + "; game mode " + player.getGameMode()
                + "; list name " + player.getPlayerListName());
            default -> server.print("console", "Unknown line: " + line);
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private Player player(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    private void command(CommandSender sender, String[] words) {
        // Only this plug-in's own commands are looked up here. A real server also has built-in
        // commands, such as /help, that would answer instead of this unknown-command reply.
        Command command = plugin.getCommand(words[1].substring(1));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        // The label passed is always the command's own name. A real server passes the word
        // actually typed after the slash.
        command.execute(sender, command.getName(), Arrays.copyOfRange(words, 2, words.length));
    }

    /** The command's completions, then a TabCompleteEvent; the last argument may be empty. */
    private void tab(CommandSender sender, String buffer) {
        String[] words = buffer.split(" ", -1);
        String[] args = words.length == 1 ? new String[]{""} : Arrays.copyOfRange(words, 1, words.length);
        Command command = plugin.getCommand(words[0]);
        // The tab completer is called directly, with no check for an unknown command or a missing
        // completer. On a real server, a command without a completer falls back to its executor,
        // if that can complete, or else to the names of online players.
        List<String> completions = new ArrayList<>(command.getTabCompleter().onTabComplete(sender, command, words[0], args));
        server.print(sender.getName() + " tab", String.join(", ", call(new TabCompleteEvent(sender, completions)).getCompletions()));
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void print(String what, Component message) {
        server.print(what, message == null ? "none" : Server.plain(message));
    }

    private void view(Player player, Inventory before) {
        if (player.getOpenInventory() != before && player.getOpenInventory() != null) {
            server.print(player.getName() + " view", player.getOpenInventory().toString());
        }
    }
}
