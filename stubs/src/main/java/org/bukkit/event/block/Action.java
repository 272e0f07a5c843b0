// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
