// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class HandlerList {

    /** Drops every listener that the plug-in registered. */
    public static void unregisterAll(JavaPlugin plugin) {
        Bukkit.getPluginManager().unregisterAll(plugin);
    }
}
