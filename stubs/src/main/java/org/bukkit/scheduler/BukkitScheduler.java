// Stand-in of the Paper API (org.bukkit.scheduler.BukkitScheduler): only the members FightBot
// calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
