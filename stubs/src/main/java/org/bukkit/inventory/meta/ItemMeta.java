// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta {

    private Component displayName;
    private boolean hideTooltip;

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public boolean isHideTooltip() {
        return hideTooltip;
    }

    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }
}
