// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
