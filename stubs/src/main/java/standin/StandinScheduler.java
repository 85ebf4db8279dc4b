// Stand-in server: the scheduler. Timed tasks run on the server's ticks; async ones on a thread.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandinScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private static final class Task implements BukkitTask {
        final Runnable body;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable body, long due, long period) { this.body = body; this.due = due; this.period = period; }

        public void cancel() { cancelled = true; }
    }

    /**
     * The plugin argument is ignored in this stub, unlike Bukkit, which rejects a null or disabled
     * plugin.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, now + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task t = new Task(task, now + Math.max(1, delay), 0);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "async task");
        thread.setDaemon(true);
        thread.start();
        return thread::interrupt;
    }

    void tick() {
        now++;
        for (Task t : new ArrayList<>(tasks)) {
            if (!t.cancelled && t.due <= now) {
                t.body.run();
                t.due += t.period;
                t.cancelled |= t.period == 0;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
