// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.block;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;

public class Block {

    private final Material type;
    private final Container state;

    public Block(Material type) {
        this.type = type;
        this.state = type.getContainerType() == null ? null
            : new Container(new Inventory(type.getContainerType().getDefaultSize(), Component.text(type.name())));
    }

    public Material getType() {
        return type;
    }

    /** The block's container, or null for a block that holds no inventory. */
    public Container getState() {
        // Shared here; Bukkit returns a fresh snapshot.
        return state;
    }
}
