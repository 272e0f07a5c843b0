// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** Storage in slots 0-35, boots to helmet in 36-39, off-hand in 40. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(41, Component.text("Inventory"));
    }

    public ItemStack getBoots() {
        return getItem(36);
    }

    public ItemStack getLeggings() {
        return getItem(37);
    }

    public ItemStack getChestplate() {
        return getItem(38);
    }

    public ItemStack getHelmet() {
        return getItem(39);
    }

    public ItemStack getItemInOffHand() {
        return getItem(40);
    }
}
