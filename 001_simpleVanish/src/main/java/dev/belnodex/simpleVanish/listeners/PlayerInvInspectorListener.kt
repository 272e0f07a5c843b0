/*
 * Lets a vanished player who has the PLAYER_INV_INSPECTOR setting on right-click another player
 * and view that player's inventory in a separate read-only 54-slot copy. onInteract builds the
 * copy, tags the viewer with metadata under metaKey and opens it. onInvClick cancels clicks while
 * that tag is present, and onInvClose and onPlayerQuit remove the tag. A per-viewer 500 ms
 * cooldown limits how often the view can be opened.
 */
package dev.belnodex.simpleVanish.listeners

import dev.belnodex.simpleVanish.Main
import dev.belnodex.simpleVanish.utils.ConfigManager
import dev.belnodex.simpleVanish.utils.SettingsUtil
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.metadata.FixedMetadataValue
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PlayerInvInspectorListener : Listener {

    private val main = Main.instance
    private val mm = Main.miniMessage

    private val messages get() = ConfigManager.getConfig(ConfigManager.getConfig("config").getString("langFile", "english"))
    private val metaKey = "player_inv_inspector_view"

    /**
     * Time of the last accepted open per viewer UUID, in epoch milliseconds. A missing entry
     * counts as 0, so a viewer's first click always passes.
     */
    private val cooldowns = ConcurrentHashMap<UUID, Long>()
    private val cooldownMillis = 500L

    @EventHandler
    fun onInteract(event: PlayerInteractAtEntityEvent) {
        val player = event.player
        val clicked = event.rightClicked

        if (!player.hasMetadata("vanished")) return
        if (!SettingsUtil.getSetting(player.uniqueId, SettingsUtil.SettingKey.PLAYER_INV_INSPECTOR)) return
        if (clicked !is Player) return

        val now = System.currentTimeMillis()
        val last = cooldowns[player.uniqueId] ?: 0L
        // A click at 1,000,300 after one accepted at 1,000,000 gives 300 < 500 and is dropped
        // without updating the stamp. The window therefore runs from the last accepted click, not
        // the last attempt.
        if (now - last < cooldownMillis) return
        cooldowns[player.uniqueId] = now

        // Cancelling stops the normal interaction with the clicked player.
        event.isCancelled = true

        val cinv = clicked.inventory
        // The 54 slots form six rows: 0–35 mirror storage and hotbar, 36–44 are a filler
        // separator, and the last row holds filler at 45, 50 and 53, armor at 46–49, offhand at 51
        // and the cursor item at 52.
        val fakeInv = Bukkit.createInventory(
            player,
            54,
            mm.deserialize(messages.getString("other.player-inv-inspector-title").replace("%player%", clicked.name))
        )

        // Fill filler glass pane
        val filler = ItemStack(Material.BLACK_STAINED_GLASS_PANE).apply {
            // The empty name together with the hidden tooltip keeps the panes from showing any
            // hover text.
            itemMeta = itemMeta.apply {
                displayName(Component.empty())
                isHideTooltip = true
            }
        }

        // Filler for separator row + gaps in armor row
        for (i in 36..44) fakeInv.setItem(i, filler)
        fakeInv.setItem(45, filler)
        fakeInv.setItem(50, filler)
        fakeInv.setItem(53, filler)

        // Copy storage + hotbar
        for (i in 0..35) fakeInv.setItem(i, cinv.getItem(i))

        // Copy armor + offhand
        fakeInv.setItem(46, cinv.helmet)
        fakeInv.setItem(47, cinv.chestplate)
        fakeInv.setItem(48, cinv.leggings)
        fakeInv.setItem(49, cinv.boots)
        fakeInv.setItem(51, cinv.itemInOffHand)

        // Cursor item slot
        fakeInv.setItem(52, clicked.itemOnCursor)

        // Mark player as viewing inspector to cancel interactions
        player.setMetadata(metaKey, FixedMetadataValue(main, true))
        player.openInventory(fakeInv)
    }

    @EventHandler
    fun onInvClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        // The check uses the viewer's tag, not the clicked inventory. While the tag is set, clicks
        // in the viewer's own lower inventory are cancelled too.
        if (player.hasMetadata(metaKey)) event.isCancelled = true
    }

    @EventHandler
    fun onInvClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // Removing the tag on close lets later clicks in ordinary inventories go through again.
        if (player.hasMetadata(metaKey)) player.removeMetadata(metaKey, main)
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val player = event.player
        // Clearing on quit as well means a quit with no close event still leaves no tag behind.
        if (player.hasMetadata(metaKey)) player.removeMetadata(metaKey, main)
    }
}
