// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {

    private final Entity whoClicked;
    private final int slot;

    public InventoryClickEvent(Entity whoClicked, int slot) {
        this.whoClicked = whoClicked;
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public Entity getWhoClicked() {
        return whoClicked;
    }
}
