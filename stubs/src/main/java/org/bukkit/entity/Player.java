// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An online player; all that it receives is printed by the server. */
public class Player extends Entity implements CommandSender {

    private final Server server;
    private final String name;
    private final Set<String> permissions;
    private final Map<UUID, Set<JavaPlugin>> hiddenPlayers = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private String listName;
    private WeatherType playerWeather;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true;
    private boolean allowFlight;
    private boolean flying;
    private boolean invulnerable;
    private boolean canPickupItems = true;
    private boolean sleepingIgnored;
    private ItemStack itemOnCursor;
    private Inventory openInventory;

    public Player(Server server, String name, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.listName = name;
        this.permissions = permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The offline-mode id, so a name keeps its id across joins and restarts. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only names in the given set count; Bukkit also grants operators and plugin.yml defaults.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name, Server.plain(message));
    }

    public void sendActionBar(Component message) {
        server.print(name + " action bar", Server.plain(message));
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            server.print(type == ChatMessageType.ACTION_BAR ? name + " action bar" : name, BaseComponent.toPlainText(components));
        }
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void hidePlayer(JavaPlugin plugin, Player player) {
        hiddenPlayers.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(plugin);
    }

    public void showPlayer(JavaPlugin plugin, Player player) {
        Set<JavaPlugin> plugins = hiddenPlayers.get(player.getUniqueId());
        if (plugins != null && plugins.remove(plugin) && plugins.isEmpty()) hiddenPlayers.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hiddenPlayers.containsKey(player.getUniqueId());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        // A live view of stored effects that never run out; Bukkit returns a fresh copy.
        return effects.values();
    }

    public void setPlayerWeather(WeatherType type) {
        playerWeather = type;
    }

    public WeatherType getPlayerWeather() {
        return playerWeather;
    }

    public void resetPlayerWeather() {
        playerWeather = null;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /** Only creative and spectator keep flight after a change, as on a server. */
    public void setGameMode(GameMode mode) {
        // Fires no PlayerGameModeChangeEvent, unlike a server, whose listeners can cancel the
        // change.
        gameMode = mode;
        setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        flying &= flight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean value) {
        // Asking to fly without allowed flight leaves it off; Bukkit throws
        // IllegalArgumentException.
        flying = value && allowFlight;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    public boolean getCanPickupItems() {
        return canPickupItems;
    }

    public void setCanPickupItems(boolean pickup) {
        canPickupItems = pickup;
    }

    public boolean isSleepingIgnored() {
        return sleepingIgnored;
    }

    public void setSleepingIgnored(boolean isSleeping) {
        sleepingIgnored = isSleeping;
    }

    public String getDisplayName() {
        return name;
    }

    public String getPlayerListName() {
        return listName;
    }

    public void setPlayerListName(String name) {
        listName = name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return itemOnCursor;
    }

    public void setItemOnCursor(ItemStack item) {
        itemOnCursor = item;
    }

    /**
     * Null when nothing is open; Bukkit's returns a view, never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        // Replaces any open inventory without its close event, which a server fires first.
        openInventory = inventory;
    }

    /** Fires the close event for the open inventory, as a server does. */
    public void closeInventory() {
        if (openInventory == null) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this));
        openInventory = null;
    }
}
