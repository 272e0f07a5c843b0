/*
 * Toggles a player's vanish state, either by command or automatically after joining. The state is
 * the "vanish" metadata on the Player, and every handler and the toggle itself branch on it.
 * Vanishing hides the target from players without simplevanish.see and applies optional night
 * vision, clear weather, flight and invulnerability. A manual vanish also starts a once-per-second
 * action bar task kept in playerTasks. Unvanishing reverses these steps and cancels the task. The
 * listeners hide vanished players from joiners, clear vanish on quit, block item pickups and
 * re-grant flight after world or game mode changes.
 */
package dev.belnodex.simplevanish.commands;

import dev.belnodex.simplevanish.Main;
import dev.belnodex.simplevanish.util.ConfigManager;
import dev.belnodex.simplevanish.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.WeatherType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class VanishCommand implements CommandExecutor, TabCompleter, Listener {

    /**
     * Like the other fields, this is read at construction. The instance must therefore be built
     * after Main has set its instance and config manager.
     */
    private Main main = Main.getInstance();
    private String prefix = Main.PREFIX;

    private ConfigManager cfgManager = main.getConfigManager();
    private final FileConfiguration cfg = cfgManager.getConfig();
    private final FileConfiguration msgs = cfgManager.getMessages();

    /**
     * Holds the repeating action-bar task per vanished player, keyed by UUID so it survives Player
     * object changes; entries are added only for manual vanishes. Static, so every instance (one
     * is made per reload and registered as a listener) cancels the same tasks.
     */
    public static Map<UUID, BukkitTask> playerTasks = new HashMap<>();


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // The console cannot use /vanish, not even on another player, because both forms need a
        // Player sender.
        if(!(sender instanceof Player)) {
            sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("no-player")));
            return false;
        }

        Player player = (Player) sender;

        // Zero arguments means self-vanish and needs use.self. One argument targets another player
        // and needs use.other, even when the name given is the sender's own.
        if(args.length == 0) {

            if(!player.hasPermission("simplevanish.use.self")) {
                player.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("no-perms")));
                return false;
            }

            toggleVanish(player, player, false);

        }
        else if(args.length == 1) {

            if(!player.hasPermission("simplevanish.use.other")) {
                player.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("no-perms")));
                return false;
            }

            Player target = Bukkit.getPlayer(args[0]);

            if(target == null || !target.isOnline()) {
                // The typed argument is put into the message as written, not the resolved player
                // name.
                player.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("not-found").replace("%player%", args[0])));
                return false;
            }

            toggleVanish(player, target, false);

        }
        else {
            // Two or more arguments print usage but still return true.
            player.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("vanish-usage")));
        }

        return true;
    }


    /**
     * The direction is chosen only by whether the target carries the metadata. sender receives the
     * "-other" messages when it differs from target. auto is true only from the join task, and it
     * changes the messages and the action bar handling.
     */
    private void toggleVanish(Player sender, Player target, boolean auto) {

        if(target.hasMetadata("vanish")) { // UNVANISHING

            // The metadata is removed before the custom tab pass at the end of the method. That
            // pass then no longer marks this player.
            target.removeMetadata("vanish", main);

            for(Player player : Bukkit.getOnlinePlayers()) {
                // Every online player is shown the target, including those who could already see
                // it.
                player.showPlayer(main, target);
            }

            // Any night vision effect is removed here, including one that vanishing did not give.
            if(target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                target.removePotionEffect(PotionEffectType.NIGHT_VISION);
            }

            target.resetPlayerWeather();

            // Flight is only taken away outside creative and spectator, where players may fly
            // anyway. Same default as when vanishing, so flight granted there is taken here.
            if(cfg.getBoolean("allow-flight", true) && target.getGameMode() != GameMode.CREATIVE && target.getGameMode() != GameMode.SPECTATOR) {

                if(target.isFlying()) {
                    target.setFlying(false);
                }

                target.setAllowFlight(false);
            }

            // The default of true matches the vanishing branch, so invulnerability granted there
            // with the key absent is revoked here.
            if(cfg.getBoolean("invulnerable", true)) {
                target.setInvulnerable(false);
            }

            target.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("unvanished-self")));

            if(!sender.equals(target)) {
                sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("unvanished-other").replaceAll("%player%", target.getName())));
            }

            // Auto-vanished players have no entry, so for them nothing is cancelled.
            if(playerTasks.containsKey(target.getUniqueId())) {
                playerTasks.get(target.getUniqueId()).cancel();
                playerTasks.remove(target.getUniqueId());
            }

            // The text is read through cfgManager.getConfig() at call time rather than from the
            // cfg field.
            String actionBarMessageOff = MessageUtils.setColercodes(cfgManager.getConfig().getString("actionBar.disable"));
            target.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacy(actionBarMessageOff));

        }
        else { // VANISHING

            // The value is bound to main, the same plugin that removeMetadata is given when
            // unvanishing.
            target.setMetadata("vanish", new FixedMetadataValue(main,true));

            for(Player player : Bukkit.getOnlinePlayers()) {

                // Players holding simplevanish.see keep seeing the target. Players who join later
                // are handled by onPlayerJoin.
                if(!player.hasPermission("simplevanish.see")) { // Change if you have a better permission node!
                    player.hidePlayer(main, target);
                }
            }

            // getBoolean without a default returns false for a missing key. Night vision and clear
            // weather are therefore opt-in, while flight and invulnerability default to on.
            if(cfg.getBoolean("nightvision-effect")) {
                // 999999 ticks is about 13.9 hours (999999 / 20 ≈ 50000 seconds). Amplifier 1 is
                // level II, and the two false flags make it non-ambient with no particles.
                PotionEffect nightVision = new PotionEffect(PotionEffectType.NIGHT_VISION, 999999, 1, false, false);
                target.addPotionEffect(nightVision);
            }

            if(cfg.getBoolean("clear-weather")) {
                target.setPlayerWeather(WeatherType.CLEAR);
            }

            if(cfg.getBoolean("allow-flight", true)) {
                // This only permits flight. The player is not put into flight.
                target.setAllowFlight(true);
            }

            if(cfg.getBoolean("invulnerable", true)) {
                target.setInvulnerable(true);
            }

            // A manual vanish messages the target, and the sender too when different. An auto
            // vanish sends only vanished-auto to the target.
            if(!auto) {
                target.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("vanished-self")));

                if(!sender.equals(target)) {
                    sender.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("vanished-other").replaceAll("%player%", target.getName())));
                }
            }
            else {
                target.sendMessage(prefix + MessageUtils.setColercodes(msgs.getString("vanished-auto")));
            }

            if(!auto) { // ActionBar
                // The task starts at once and repeats every 20 ticks, about once per second, to
                // keep the text on screen. It reads the text on each run, so a reloaded config
                // changes it while the player stays vanished.
                BukkitTask task = new BukkitRunnable() {

                    @Override
                    public void run() {
                        String actionBarMessageOn = MessageUtils.setColercodes(cfgManager.getConfig().getString("actionBar.enable"));
                        target.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacy(actionBarMessageOn));
                    }
                }.runTaskTimer(main, 0, 20);

                playerTasks.put(target.getUniqueId(), task);
            }
            else {
                // An auto vanish shows the action bar text once and stores no task.
                String actionBarMessageOn = MessageUtils.setColercodes(cfgManager.getConfig().getString("actionBar.enable"));
                target.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacy(actionBarMessageOn));
            }
        }

        // Custom tab
        if(cfg.getBoolean("custom-tab.enabled")) {
            // After either direction the tab name of every online player is rebuilt, not only the
            // target's.
            for(Player players : Bukkit.getOnlinePlayers()) {

                // A name-type other than DISPLAY or ORIGINAL leaves this blank, so only the marker
                // text is shown.
                String name = "";

                if(cfg.getString("custom-tab.name-type").equalsIgnoreCase("DISPLAY")) {
                    name = players.getDisplayName();
                }
                else if(cfg.getString("custom-tab.name-type").equalsIgnoreCase("ORIGINAL")) {
                    name = players.getName();
                }

                // Mark vanished players in the tab list
                if (players.hasMetadata("vanish")) {
                    if (cfg.getString("custom-tab.type").equalsIgnoreCase("PREFIX")) {
                        // For example, text "[V]" with name Steve becomes "[V]§r §fSteve". §r
                        // resets the marker's formatting and §f makes the name white.
                        name = cfg.getString("custom-tab.text") + "§r §f" + name;
                    } else if (cfg.getString("custom-tab.type").equalsIgnoreCase("SUFFIX")) {
                        name = name + "§r §f" + cfg.getString("custom-tab.text");
                    }
                }

                // Players without the metadata get their plain name, which removes a marker left
                // from an earlier vanish.
                players.setPlayerListName(MessageUtils.setColercodes(name));
            }
        }
    }


    /**
     * The names of all online players are offered, vanished ones included, but only to senders
     * with use.other. The filter is a case-insensitive prefix match on the first argument.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        List<String> completions = new ArrayList<>();
        List<String> players = new ArrayList<>();

        // Add
        if(sender.hasPermission("simplevanish.use.other")) {
            for(Player plr : Bukkit.getOnlinePlayers()) {
                players.add(plr.getName());
            }
        }

        if(args.length == 0) {
            final String partial = args[0].toLowerCase();

            for (String str : players){
                if (str.toLowerCase().startsWith(partial)){
                    completions.add(str);
                }
            }
        }
        else if(args.length == 1){
            final String partial = args[0].toLowerCase();

            for (String str : players) {
                if (str.toLowerCase().startsWith(partial)){
                    completions.add(str);
                }
            }
        }

        // With two or more arguments the list is empty.
        return completions;
    }


    // On join
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {

        Player player = e.getPlayer();

        // Auto-vanish waits auto-vanish.delay ticks after join; whether the player is still online,
        // the permission and metadata are checked when the task runs, not at join.
        new BukkitRunnable() {
            @Override
            public void run() {

                    // Auto vanish
                    if(cfg.getBoolean("auto-vanish.enabled") && player.isOnline() && !player.hasMetadata("vanish") && player.hasPermission("simplevanish.auto")) {
                        // Passing auto as true means the player gets vanished-auto and one action
                        // bar message, and no task goes into playerTasks.
                        toggleVanish(player, player, true);
                    }
            }

        }.runTaskLater(main, cfg.getInt("auto-vanish.delay"));

        // This loop runs at join time, before the delayed auto-vanish. Every player already
        // vanished is hidden from the newcomer unless the newcomer holds simplevanish.see.
        for(Player vanished : Bukkit.getOnlinePlayers()) {

            if(vanished.hasMetadata("vanish") && !player.hasPermission("simplevanish.see")) {
                player.hidePlayer(main, vanished);
            }
        }
    }


    // On quit
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {

            Player player = e.getPlayer();

            // Vanish is cleared on quit, so a player does not rejoin vanished unless auto-vanish
            // applies again. No messages are sent and the tab names are not rebuilt here.
            if(player.hasMetadata("vanish")) {
                player.removeMetadata("vanish", main);

                for(Player other : Bukkit.getOnlinePlayers()) {
                    other.showPlayer(main, player);
                }

                if(player.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                    player.removePotionEffect(PotionEffectType.NIGHT_VISION);
                }

                player.resetPlayerWeather();

                // Unlike toggleVanish, only allowFlight is cleared here, with the same creative
                // and spectator exception.
                if(cfg.getBoolean("allow-flight", true) && player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
                    player.setAllowFlight(false);
                }

                if(cfg.getBoolean("invulnerable", true)) {
                    player.setInvulnerable(false);
                }

                // Cancel BukkitRunnable
                UUID playerUUID = player.getUniqueId();
                // Cancelling stops the repeating task from sending action bar text to a player who
                // has left.
                if(playerTasks.containsKey(playerUUID)) {

                    playerTasks.get(playerUUID).cancel();
                    playerTasks.remove(playerUUID);
                }
            }
    }


    // On item pickup
    @EventHandler
    public void onItemPickup(EntityPickupItemEvent e) {

        // Only players can carry the vanish metadata that this handler checks.
        if(!(e.getEntity() instanceof Player)) {
            return;
        }

        // A pickup already cancelled elsewhere is left untouched.
        if(e.isCancelled()) {
            return;
        }

        // A missing item-pickup key reads as false, so vanished players cannot pick up items
        // unless it is set to true.
        if(!cfg.getBoolean("item-pickup") && e.getEntity().hasMetadata("vanish")) {
            e.setCancelled(true);
        }
    }


    // On world change
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {

        // Flight is re-granted after every world change while the player is vanished.
        if(cfg.getBoolean("allow-flight", true) && e.getPlayer().hasMetadata("vanish")) {
            e.getPlayer().setAllowFlight(true);
        }
    }

    // On gamemode change
    @EventHandler
    public void onGamemodeChange(PlayerGameModeChangeEvent e) {

        if(cfg.getBoolean("allow-flight", true) && e.getPlayer().hasMetadata("vanish")) {
            // The event fires before the new mode takes effect. The flight grant therefore waits 5
            // ticks, a quarter second, so it applies after the change.
            new BukkitRunnable() {
                @Override
                public void run() {
                        // The task does not check again whether the player is still vanished or
                        // online when it runs.
                        e.getPlayer().setAllowFlight(true);
                }

            }.runTaskLater(main, 5);
        }
    }

}
