// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/** An entity with its metadata, kept per key and plug-in. */
public abstract class Entity {

    private final Map<String, Map<JavaPlugin, FixedMetadataValue>> metadata = new HashMap<>();

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.computeIfAbsent(key, k -> new HashMap<>()).put(value.getOwningPlugin(), value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void removeMetadata(String key, JavaPlugin plugin) {
        Map<JavaPlugin, FixedMetadataValue> values = metadata.get(key);
        if (values != null && values.remove(plugin) != null && values.isEmpty()) metadata.remove(key);
    }

    public Set<String> getMetadataKeys() {
        return metadata.keySet();
    }
}
