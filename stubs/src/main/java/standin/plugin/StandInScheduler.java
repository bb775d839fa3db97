// Stand-in implementation of org.bukkit.scheduler.BukkitScheduler: sync tasks run by tick(), async ones on a worker pool.
package standin.plugin;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-async"); t.setDaemon(true); return t; });
    private volatile long currentTick;

    final class Task implements BukkitTask {
        final int id; final Plugin owner; final Runnable runnable; final boolean sync; final long period;
        volatile long nextRun; volatile boolean cancelled;
        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.id = ids.incrementAndGet(); this.owner = owner; this.runnable = runnable; this.sync = sync;
            // A period of zero or less means run once here, whereas a server's scheduler turns a
            // period of 0 into 1 and repeats the task every tick.
            this.period = period <= 0 ? -1 : period; this.nextRun = currentTick + Math.max(1, delay);
        }
        @Override public void cancel() { cancelled = true; tasks.remove(id); }
        void run() {
            try { runnable.run(); }
            catch (Throwable ex) { owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", ex); }
        }
    }

    /** Advances one tick and runs the due sync tasks (in due order) on the calling thread; hands due async ones to workers. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) if (!t.cancelled && t.nextRun <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.nextRun = currentTick + t.period; else tasks.remove(t.id);
            if (t.sync) t.run(); else workers.execute(() -> { if (!t.cancelled) t.run(); });
        }
    }

    private Task add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, task, sync, delay, period);
        tasks.put(t.id, t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, period); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        // This task is never put in the task map, so cancelTasks does not reach it and only cancel
        // on the returned task stops it. On a server, cancelTasks also stops pending async tasks.
        Task t = new Task(plugin, task, false, 0, -1);
        workers.execute(() -> { if (!t.cancelled) t.run(); });
        return t;
    }
    @Override public void cancelTasks(Plugin plugin) { for (Task t : new ArrayList<>(tasks.values())) if (t.owner.equals(plugin)) t.cancel(); }

    /** Stops the worker pool, waiting briefly for running async tasks. */
    public void shutdown() {
        workers.shutdown();
        try { workers.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
