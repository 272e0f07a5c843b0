// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitTask;

/** The server: online players, events, the scheduler, and where all that players receive is printed. */
public class Server {

    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public Server(PrintStream out) {
        this.out = out;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * Fixed at 20 here; a real server reads its configured player limit.
     */
    public int getMaxPlayers() {
        return 20;
    }

    /** Exact name first (any case), then the first online name that starts with it. */
    public Player getPlayer(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        // Takes the first prefix match; Bukkit takes the shortest matching name.
        for (Player player : players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) return player;
        }
        return null;
    }

    public void addPlayer(Player player) {
        players.put(player.getName(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getName());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** A delay below one tick runs on the next tick; a period of 0 or less runs once. */
    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.runIfDue(currentTick)) tasks.remove(task);
            }
        }
    }

    public void print(String receiver, String text) {
        out.println("[" + receiver + "] " + ChatColor.stripColor(text));
    }

    /** Plain text, with the command of a click event beside it. */
    public static String plain(Component component) {
        if (component == null) return null;
        String text = PlainTextComponentSerializer.plainText().serialize(component);
        return component.clickEvent() == null ? text : text + " (click: " + component.clickEvent().value() + ")";
    }
}
