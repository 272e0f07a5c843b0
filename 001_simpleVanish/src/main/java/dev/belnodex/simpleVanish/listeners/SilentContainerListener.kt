/*
 * Lets a vanished player with the SILENT_CONTAINERS setting on right-click certain container
 * blocks and see their contents in a separate copy, instead of running the block's normal
 * interaction. onInteract cancels the real interaction and builds an inventory of matching layout
 * and title. It then copies the contents, tags the viewer under metaKey and opens the copy.
 * onInvClick cancels clicks while the tag is present, and onInvClose and onPlayerQuit remove the
 * tag.
 */
package dev.belnodex.simpleVanish.listeners

import dev.belnodex.simpleVanish.Main
import dev.belnodex.simpleVanish.utils.ConfigManager
import dev.belnodex.simpleVanish.utils.SettingsUtil
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.Container
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.metadata.FixedMetadataValue

class SilentContainerListener : Listener {

    private val main = Main.instance
    private val mm = Main.miniMessage

    private val messages get() = ConfigManager.getConfig(ConfigManager.getConfig("config").getString("langFile", "english"))
    private val metaKey = "silent_container_view"

    /**
     * Lists the block types that are intercepted, and any other type keeps its normal interaction.
     * Each shulker box colour is a separate Material, so every colour is listed.
     */
    private fun isSilentContainerBlock(block: Block): Boolean {
        return when (block.type) {
            Material.CHEST, Material.TRAPPED_CHEST -> true
            Material.BARREL -> true
            Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER -> true
            Material.DROPPER, Material.DISPENSER -> true
            Material.HOPPER -> true
            Material.BREWING_STAND -> true
            Material.CRAFTER -> true
            Material.SHULKER_BOX, Material.WHITE_SHULKER_BOX, Material.ORANGE_SHULKER_BOX,
            Material.MAGENTA_SHULKER_BOX, Material.LIGHT_BLUE_SHULKER_BOX,
            Material.YELLOW_SHULKER_BOX, Material.LIME_SHULKER_BOX,
            Material.PINK_SHULKER_BOX, Material.GRAY_SHULKER_BOX,
            Material.LIGHT_GRAY_SHULKER_BOX, Material.CYAN_SHULKER_BOX,
            Material.PURPLE_SHULKER_BOX, Material.BLUE_SHULKER_BOX,
            Material.BROWN_SHULKER_BOX, Material.GREEN_SHULKER_BOX,
            Material.RED_SHULKER_BOX, Material.BLACK_SHULKER_BOX -> true
            else -> false
        }
    }

    /**
     * Picks the layout to rebuild. Chests, trapped chests, barrels and shulker boxes have no case
     * and get CHEST, which onInteract sizes by slot count instead.
     */
    private fun getContainerBlockInvType(block: Block): InventoryType {
        return when (block.type) {
            Material.FURNACE -> InventoryType.FURNACE
            Material.BLAST_FURNACE -> InventoryType.BLAST_FURNACE
            Material.SMOKER -> InventoryType.SMOKER
            Material.DROPPER -> InventoryType.DROPPER
            Material.DISPENSER -> InventoryType.DISPENSER
            Material.HOPPER -> InventoryType.HOPPER
            Material.BREWING_STAND -> InventoryType.BREWING
            Material.CRAFTER -> InventoryType.CRAFTER
            else -> InventoryType.CHEST
        }
    }

    @EventHandler
    fun onInteract(event: PlayerInteractEvent) {
        val player = event.player
        // Clicks that hit no block, such as in air, have no clickedBlock and stop here.
        val block = event.clickedBlock ?: return

        if (!player.hasMetadata("vanished")) return
        if (!SettingsUtil.getSetting(player.uniqueId, SettingsUtil.SettingKey.SILENT_CONTAINERS)) return
        // Only right-clicks on a block are intercepted, and left clicks keep their normal effect.
        if (event.action != Action.RIGHT_CLICK_BLOCK) return
        if (!isSilentContainerBlock(block)) return

        // If the state is not a Container, this returns before cancelling, so the block behaves
        // normally.
        val container = (block.state as? Container) ?: return

        event.isCancelled = true

        val invType = getContainerBlockInvType(block)
        // Chest-like blocks use the size overload, so the copy has exactly as many slots as the
        // source, such as 27 for a single chest or barrel. Other types use their fixed layout, so
        // special slots like fuel or brewing inputs line up.
        val fakeInv = if (invType == InventoryType.CHEST) {
            Bukkit.createInventory(
                player,
                container.inventory.size,
                mm.deserialize(messages.getString("other.silent-containers-title").replace("%container%", block.type.name))
            )
        } else {
            Bukkit.createInventory(
                player,
                invType,
                mm.deserialize(messages.getString("other.silent-containers-title").replace("%container%", block.type.name))
            )
        }

        // Copy existing items
        fakeInv.contents = container.inventory.contents

        // Mark player as viewing silent inventory to cancel interactions
        player.setMetadata(metaKey, FixedMetadataValue(main, true))
        player.openInventory(fakeInv)
    }

    @EventHandler
    fun onInvClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        // Tagged viewers have every click cancelled, in either the copy or their own inventory.
        if (player.hasMetadata(metaKey)) event.isCancelled = true
    }

    @EventHandler
    fun onInvClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // Closing removes the tag so later clicks in ordinary inventories work again.
        if (player.hasMetadata(metaKey)) player.removeMetadata(metaKey, main)
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val player = event.player
        // Clearing on quit covers a viewer who leaves with the copy still open.
        if (player.hasMetadata(metaKey)) player.removeMetadata(metaKey, main)
    }
}
