// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container {

    private final Inventory inventory;

    public Container(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
