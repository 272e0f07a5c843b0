// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit;

public enum WeatherType {
    CLEAR, DOWNFALL
}
