// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.inventory;

import java.util.StringJoiner;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class Inventory {

    private final Component title;
    private ItemStack[] items;

    public Inventory(int size, Component title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        // Keeps the given stack itself, so later changes to it show in the slot; Bukkit stores a
        // copy.
        items[index] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        items = new ItemStack[items.length];
        System.arraycopy(contents, 0, items, 0, contents.length);
    }

    /** The title and each filled slot, as the stand-in server prints an open view. */
    @Override
    public String toString() {
        StringJoiner slots = new StringJoiner(", ", Server.plain(title) + " (" + items.length + " slots): ", "");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) slots.add(i + "=" + items[i].getType());
        }
        return slots.toString();
    }
}
