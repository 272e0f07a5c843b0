// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.scheduler;

/** A scheduled run: once at its tick, or again every period ticks until cancelled. */
public class BukkitTask {

    private final Runnable runnable;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    public BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task when due; returns whether it stays scheduled. */
    public boolean runIfDue(long tick) {
        if (!cancelled && tick >= nextTick) {
            runnable.run();
            // Period 0 runs once here; CraftBukkit repeats a timer of period 0 every tick.
            if (period <= 0) return false;
            nextTick = tick + period;
        }
        return !cancelled;
    }
}
