// Stand-in for the Bukkit API (Spigot 1.20): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
