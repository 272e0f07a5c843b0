// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return task = plugin.getServer().schedule(this, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return task = plugin.getServer().schedule(this, delay, period);
    }

    public void cancel() {
        // If never scheduled, task is null and this throws NullPointerException; Bukkit throws
        // IllegalStateException.
        task.cancel();
    }
}
