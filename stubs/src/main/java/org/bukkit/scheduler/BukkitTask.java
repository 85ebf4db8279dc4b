// Stand-in of the Paper API (org.bukkit.scheduler.BukkitTask).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
