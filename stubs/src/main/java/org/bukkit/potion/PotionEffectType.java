// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.potion;

public enum PotionEffectType {
    NIGHT_VISION
}
