// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {

    private final JavaPlugin owningPlugin;

    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
        // The value is dropped in this stub; Bukkit keeps it.
        this.owningPlugin = owningPlugin;
    }

    public JavaPlugin getOwningPlugin() {
        return owningPlugin;
    }
}
