// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit;

import org.bukkit.event.inventory.InventoryType;

/** Items and blocks; a container block names the inventory it holds. */
public enum Material {
    STONE, DIAMOND, DIAMOND_HELMET, BLACK_STAINED_GLASS_PANE, CRAFTING_TABLE,
    /**
     * A barrel holds a CHEST inventory here; in Bukkit its type is BARREL.
     */
    CHEST(InventoryType.CHEST), TRAPPED_CHEST(InventoryType.CHEST), BARREL(InventoryType.CHEST),
    FURNACE(InventoryType.FURNACE), BLAST_FURNACE(InventoryType.BLAST_FURNACE), SMOKER(InventoryType.SMOKER),
    DROPPER(InventoryType.DROPPER), DISPENSER(InventoryType.DISPENSER), HOPPER(InventoryType.HOPPER),
    BREWING_STAND(InventoryType.BREWING), CRAFTER(InventoryType.CRAFTER),
    /**
     * Shulker boxes hold CHEST inventories here; in Bukkit their type is SHULKER_BOX.
     */
    SHULKER_BOX(InventoryType.CHEST), WHITE_SHULKER_BOX(InventoryType.CHEST), ORANGE_SHULKER_BOX(InventoryType.CHEST),
    MAGENTA_SHULKER_BOX(InventoryType.CHEST), LIGHT_BLUE_SHULKER_BOX(InventoryType.CHEST),
    YELLOW_SHULKER_BOX(InventoryType.CHEST), LIME_SHULKER_BOX(InventoryType.CHEST),
    PINK_SHULKER_BOX(InventoryType.CHEST), GRAY_SHULKER_BOX(InventoryType.CHEST),
    LIGHT_GRAY_SHULKER_BOX(InventoryType.CHEST), CYAN_SHULKER_BOX(InventoryType.CHEST),
    PURPLE_SHULKER_BOX(InventoryType.CHEST), BLUE_SHULKER_BOX(InventoryType.CHEST),
    BROWN_SHULKER_BOX(InventoryType.CHEST), GREEN_SHULKER_BOX(InventoryType.CHEST),
    RED_SHULKER_BOX(InventoryType.CHEST), BLACK_SHULKER_BOX(InventoryType.CHEST);

    private final InventoryType containerType;

    Material() {
        this(null);
    }

    Material(InventoryType containerType) {
        this.containerType = containerType;
    }

    public InventoryType getContainerType() {
        return containerType;
    }
}
