/*
 * Hides players tagged with "vanished" metadata from what other players can see: the server-list
 * count and sample, the join, quit, death and advancement messages, and tab completions. Each kind
 * of hiding has its own boolean under extraHidingSettings in the "config" file. Handlers read that
 * file on each event, so a changed setting applies to the next event. This class only reads the
 * vanished tag and never sets it.
 */
package dev.belnodex.simpleVanish.listeners

import com.destroystokyo.paper.event.server.PaperServerListPingEvent
import dev.belnodex.simpleVanish.Main
import dev.belnodex.simpleVanish.utils.ConfigManager
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerAdvancementDoneEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.server.TabCompleteEvent

class HideVanishPlayersListener : Listener {

    private val main = Main.instance
    private val mm = Main.miniMessage
    /**
     * A getter, not a stored value: ConfigManager.getConfig runs on every access, so handlers
     * never work from a copy taken at construction.
     */
    private val config get() = ConfigManager.getConfig("config")

    @EventHandler
    fun onServerListPing(event: PaperServerListPingEvent) {
        if (!config.getBoolean("extraHidingSettings.serverList")) return

        // Only untagged players count: 10 online with 2 vanished reports 8 players and lists those
        // 8.
        val visiblePlayers = main.server.onlinePlayers.filter { !it.hasMetadata("vanished") }

        // The slot limit comes straight from the server, so vanished players change only the
        // online count.
        event.maxPlayers = main.server.maxPlayers
        event.numPlayers = visiblePlayers.size

        // Clearing first drops the default sample, which could still contain vanished names.
        event.listedPlayers.clear()
        event.listedPlayers.addAll(
            visiblePlayers.map { PaperServerListPingEvent.ListedPlayerInfo(it.name, it.uniqueId) }
        )
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        val player = event.player
        if (player.hasMetadata("vanished") && config.getBoolean("extraHidingSettings.joinMessage")) {
            // A null message suppresses the broadcast entirely rather than sending an empty line.
            event.joinMessage(null)
        }
    }

    // Runs before VanishCommand.onPlayerQuit drops the flag
    @EventHandler(priority = EventPriority.LOWEST)
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val player = event.player
        // The same null suppression as on join, gated by its own quitMessage setting.
        if (player.hasMetadata("vanished") && config.getBoolean("extraHidingSettings.quitMessage")) {
            event.quitMessage(null)
        }
    }

    @EventHandler
    fun onPlayerDeath(event: PlayerDeathEvent) {
        val player = event.player
        if (player.hasMetadata("vanished") && config.getBoolean("extraHidingSettings.deathMessage")) {
            event.deathMessage(null)
        }
    }

    @EventHandler
    fun onAdvancementDone(event: PlayerAdvancementDoneEvent) {
        val player = event.player
        if (player.hasMetadata("vanished") && config.getBoolean("extraHidingSettings.advancementMessage")) {
            event.message(null)
        }
    }

    @EventHandler
    fun onTabComplete(event: TabCompleteEvent) {
        if (!config.getBoolean("extraHidingSettings.tabCompletions")) return

        // Only player senders are filtered, so console and command blocks get every completion, as
        // do players holding simplevanish.see.
        val sender = event.sender as? Player ?: return
        if (sender.hasPermission("simplevanish.see")) return

        val vanishedPlayerNames = main.server.onlinePlayers
            .filter { it.hasMetadata("vanished") }
            .map { it.name }

        // Matching is exact and case-sensitive, so a completion that only contains a vanished
        // name, or differs in case, stays.
        event.completions.removeIf { vanishedPlayerNames.contains(it) }
    }
}
