/*
 * Handles the vanish command: a player's vanished state is kept only as "vanished" metadata, and
 * toggling it hides or shows that player to everyone lacking the see permission, applies or
 * removes SettingsUtil settings and starts or stops an action bar reminder. onCommand routes on
 * argument count to a self toggle, a toggle of another player, the settings display or a
 * per-setting toggle, and onTabComplete offers the same words. The join and quit handlers keep
 * visibility consistent across sessions. The actionBarTasks map is shared by handleActionBarTask,
 * the running tasks themselves and the quit handler.
 */
package dev.belnodex.simpleVanish.commands

import dev.belnodex.simpleVanish.Main
import dev.belnodex.simpleVanish.utils.ConfigManager
import dev.belnodex.simpleVanish.utils.SettingsUtil
import java.util.UUID
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.metadata.FixedMetadataValue
import org.bukkit.scheduler.BukkitRunnable

/**
 * Executor, completer and listener at once, so one instance's actionBarTasks map is seen by the
 * commands and by the join and quit handlers.
 */
class VanishCommand : CommandExecutor, TabCompleter, Listener {

    private val mm = Main.miniMessage
    private val main = Main.instance

    /**
     * Custom getters call ConfigManager on every access instead of caching the result.
     */
    private val config get() = ConfigManager.getConfig("config")
    /**
     * The config's langFile value names the messages config, "english" when the key is absent.
     */
    private val messages get() = ConfigManager.getConfig(config.getString("langFile", "english"))

    /**
     * The fallback prefix is used only when the config has no prefix key.
     */
    private val prefix get() = config.getString("prefix") ?: "<#84F3D4><b>SimpleVanish</b> <dark_gray>⚡ <gray>"

    /**
     * Holds at most one task per player, since handleActionBarTask cancels and removes any
     * existing entry before storing a new one.
     */
    private val actionBarTasks = mutableMapOf<UUID, BukkitRunnable>()

    /**
     * Vanish state exists only as metadata, which onPlayerQuit removes, so it never outlasts a
     * session.
     */
    private fun isVanished(player: Player) = player.hasMetadata("vanished")

    private fun setVanished(player: Player, vanished: Boolean) {
        if (vanished) {
            player.setMetadata("vanished", FixedMetadataValue(main, true))
        } else {
            player.removeMetadata("vanished", main)
        }
    }

    private fun toggleVanish(target: Player) {
        // The new state is the inverse of the current one, so the same call both vanishes and
        // unvanishes.
        val isVanishing = !isVanished(target)
        setVanished(target, isVanishing)

        Bukkit.getOnlinePlayers().forEach { player ->
            if (player == target) return@forEach
            // Viewers with the see permission are never hidden from or re-shown to, so they keep
            // seeing the target throughout.
            if (!player.hasPermission("simplevanish.see")) {
                if (isVanishing) player.hidePlayer(main, target) else player.showPlayer(main, target)
            }
        }
        // With the sleeping flag off, isSleepingIgnored is left alone in both directions.
        if (config.getBoolean("extraHidingSettings.sleeping")) target.isSleepingIgnored = isVanishing

        // Apply or remove the player's vanish settings
        if (isVanishing) {
            SettingsUtil.applySettings(target)
        } else {
            SettingsUtil.removeSettings(target)
        }

        // The message key follows the new state, e.g. vanishing reads commands.vanish.enabled.
        val stateKey = if (isVanishing) "enabled" else "disabled"
        target.sendMessage(mm.deserialize(prefix + messages.getString("commands.vanish.$stateKey")
            .replace("%player%", target.name)))

        handleActionBarTask(target, isVanishing)
    }

    private fun handleActionBarTask(player: Player, vanishEnabled: Boolean) {
        // With the action bar off or its message key missing, no task is cancelled here either;
        // the running task stops itself on its next run once the player is no longer vanished.
        if (!config.getBoolean("actionbar.enabled")) return
        val msgKey = if (vanishEnabled) "actionbar.on" else "actionbar.off"
        val message = config.getString(msgKey) ?: return

        // Turning vanish off stops the reminder at once and sends the off message a single time.
        if (!vanishEnabled) {
            actionBarTasks[player.uniqueId]?.cancel()
            actionBarTasks.remove(player.uniqueId)
            player.sendActionBar(mm.deserialize(message))
            return
        }

        // remove existing task if any
        actionBarTasks[player.uniqueId]?.cancel()
        actionBarTasks.remove(player.uniqueId)

        // The task reads the vanish metadata on every run, so it also stops itself if vanish is
        // lifted without going through this method.
        val task = object : BukkitRunnable() {
            override fun run() {
                if (isVanished(player)) {
                    player.sendActionBar(mm.deserialize(message))
                } else {
                    cancel()
                    actionBarTasks.remove(player.uniqueId)
                }
            }
        }
        // A delay of 0 shows the message immediately, then it repeats every 20 ticks, about once a
        // second.
        task.runTaskTimer(main, 0L, 20L)
        actionBarTasks[player.uniqueId] = task
    }

    /**
     * Returning false makes Bukkit also show the command's usage text, which happens here only for
     * non-players and missing permissions.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) {
            sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPlayer")))
            return false
        }

        // Any one of the three permissions is enough to get past this gate; each branch below
        // checks the permission it needs.
        if (!(sender.hasPermission("simplevanish.use.self") || sender.hasPermission("simplevanish.use.other") || sender.hasPermission("simplevanish.settings"))) {
            sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
            return false
        }
        // More than two arguments never matches a branch, so it gets the usage message.
        if (args.size > 2) {
            sender.sendMessage(mm.deserialize(prefix + messages.getString("commands.vanish.usage")))
            return true
        }

        when {
            args.isEmpty() -> {
                if (!sender.hasPermission("simplevanish.use.self")) {
                    sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
                    return false
                }
                toggleVanish(sender)
            }

            args.size == 1 -> {
                // Matching is case-insensitive, and any word other than the two keywords is
                // treated as a player name.
                when (args[0].lowercase()) {
                    "settings" -> {
                        if (!sender.hasPermission("simplevanish.settings")) {
                            sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
                            return true
                        }
                        SettingsUtil.sendSettingsMessage(sender)
                        return true
                    }

                    "toggle" -> {
                        if (!sender.hasPermission("simplevanish.settings")) {
                            sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
                            return true
                        }
                        sender.sendMessage(mm.deserialize(prefix + messages.getString("commands.vanish.usage")))
                        return true
                    }

                    // maybe other player
                    else -> {
                        // Only online players can be found, so naming an offline player gives
                        // playerNotFound.
                        val target = Bukkit.getPlayer(args[0])
                        if (target == null) {
                            sender.sendMessage(
                                mm.deserialize(
                                    prefix + messages.getString("commands.vanish.playerNotFound")
                                )
                            )
                            return true
                        }

                        // Naming yourself needs simplevanish.use.self, as with no argument; naming
                        // another player needs simplevanish.use.other.
                        if (!sender.hasPermission(if (sender == target) "simplevanish.use.self" else "simplevanish.use.other")) {
                            sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
                            return true
                        }

                        toggleVanish(target)
                        if (sender != target) {
                            // Read after toggleVanish, so the key reflects the target's new state.
                            val stateKey = if (isVanished(target)) "enabled" else "disabled"
                            sender.sendMessage(mm.deserialize(
                                prefix + messages
                                    .getString("commands.vanish.$stateKey")
                                    .replace("%player%", target.name)))
                        }
                    }
                }
            }

            // Handles "toggle <setting>", with the keyword matched case-insensitively.
            args.size == 2 && args[0].equals("toggle", true) -> {
                if (!sender.hasPermission("simplevanish.settings")) {
                    sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
                    return true
                }
                val settingName = args[1].lowercase()
                // setting is null when no SettingKey has that key.
                val setting = SettingsUtil.SettingKey.entries.find { it.key == settingName }

                // The per-setting permission is checked before the name is validated, so an
                // unknown name without permission gets the noPerms message with the name inserted.
                if (!sender.hasPermission("simplevanish.setting.$settingName")) {
                    sender.sendMessage(mm.deserialize(prefix + messages
                        .getString("commands.vanish.settings.noPerms")
                        .replace("%setting%", settingName)))
                    return true
                }
                // An unknown setting is only logged; the sender gets no reply.
                if (setting == null) {
                    main.logger.info("Invalid setting key: $settingName")
                    return true
                }

                SettingsUtil.toggleSetting(sender.uniqueId, setting)

                SettingsUtil.sendSettingsMessage(sender)
                // Settings are re-applied at once while vanished; when not vanished they take
                // effect on the next vanish.
                if (isVanished(sender)) SettingsUtil.applySettings(sender)
            }
            else -> {
                // Reached with two arguments whose first is not "toggle".
                if (!sender.hasPermission("simplevanish.settings")) {
                    sender.sendMessage(mm.deserialize(prefix + messages.getString("general.noPerms")))
                    return true
                }
                sender.sendMessage(mm.deserialize(prefix + messages.getString("commands.vanish.usage")))
            }
        }

        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String>
    ): List<String> {
        val completions = ArrayList<String>()
        if (args.isEmpty()) {
            // With no arguments typed yet, every keyword and online name is offered unfiltered.
            completions.addAll(listOf("settings", "toggle") + Bukkit.getOnlinePlayers().map { it.name })
        } else if (args.size == 1) {
            val list = listOf("settings", "toggle") + Bukkit.getOnlinePlayers().map { it.name }
            // Prefix matching ignores case, e.g. "Se" keeps "settings" and any name starting with
            // "se".
            completions.addAll(list.filter { it.startsWith(args[0], true) })
        } else if (args.size == 2 && args[0].equals("toggle", true)) {
            // Setting names are offered only after the "toggle" keyword.
            val settings = SettingsUtil.SettingKey.entries.map { it.key }
            completions.addAll(settings.filter { it.startsWith(args[1], true) })
        }

        return completions
    }

    @EventHandler
    fun onPlayerJoin(e: PlayerJoinEvent) {
        val joined = e.player
        // Players with the see permission keep seeing vanished players
        if (!joined.hasPermission("simplevanish.see")) {
            // The joining player hides every currently vanished player unless they hold the see
            // permission.
            Bukkit.getOnlinePlayers().forEach { player ->
                if (isVanished(player)) joined.hidePlayer(main, player)
            }
        }

        // Auto-vanish needs the saved setting and the self permission, and is skipped if the
        // player is somehow already vanished, since toggleVanish would otherwise unvanish them.
        if (SettingsUtil.getSetting(joined.uniqueId, SettingsUtil.SettingKey.AUTO_VANISH) && joined.hasPermission("simplevanish.use.self") && !isVanished(joined)) {
            toggleVanish(joined)
        }
    }

    @EventHandler
    fun onPlayerQuit(e: PlayerQuitEvent) {
        val player = e.player
        // The reminder task is stopped whether or not the player was vanished.
        actionBarTasks[player.uniqueId]?.cancel()
        actionBarTasks.remove(player.uniqueId)
        // A vanished player is shown again and loses the vanish settings on quit, so they rejoin
        // visible unless the auto-vanish setting vanishes them again on join.
        if (isVanished(player)) {
            // Every remaining player is shown the leaving player, including viewers who never had
            // them hidden.
            Bukkit.getOnlinePlayers().forEach { it.showPlayer(main, player) }
            SettingsUtil.removeSettings(player)
        }
        // Metadata is cleared unconditionally so no vanished state carries over to the next join.
        player.removeMetadata("vanished", main)
    }
}
