/*
 * Holds the tick clock and the spawn budgets that MobManager checks before a spawn. The
 * constructor starts a timer that calls Tps.advance every tick until close cancels it. Tps keeps a
 * ring of the last 1200 tick timestamps, which tps1m turns into a rate. Budgets is an inner class
 * that reads alive counts from the plug-in's mob registry and limits from config.yml on every
 * call, so config changes apply without a restart.
 */
package org.syvovel.theMob.mob;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;

/**
 * The plug-in's tick clock (advanced by a 1-tick timer started in the constructor) and the alive
 * budgets of config.yml's spawn-limits.
 */
public final class MobAutomation implements AutoCloseable {
    private final TheMob plugin;
    private final Tps tps = new Tps();
    private final Budgets budgets = new Budgets();
    private final BukkitTask task;

    public MobAutomation(TheMob plugin) {
        this.plugin = plugin;
        // The first run is after one tick and then every tick, so currentTick counts server ticks
        // since construction.
        task = Bukkit.getScheduler().runTaskTimer(plugin, tps::advance, 1L, 1L);
    }

    public Tps tps() { return tps; }

    public Budgets budgets() { return budgets; }

    @Override
    public void close() { task.cancel(); }

    /** Tick counter plus the tick rate of the last minute (the last 1200 tick times are kept). */
    public static final class Tps {
        private final long[] stamps = new long[1200];
        private int head, count;
        private long tick;

        private void advance() {
            tick++;
            stamps[head] = System.nanoTime();
            // head always points at the slot to be overwritten next; count stops at 1200 once the
            // ring is full.
            head = (head + 1) % stamps.length;
            count = Math.min(count + 1, stamps.length);
        }

        /** Ticks since the plug-in started; all behaviour timing reads this. */
        public long currentTick() { return tick; }

        /** Ticks per second over the last minute (since start when shorter), at most 20. */
        public double tps1m() {
            if (count < 2) return 20.0;
            // head - 1, kept non-negative by adding the length, is the most recent stamp.
            long newest = stamps[(head - 1 + stamps.length) % stamps.length], oldest = newest;
            int ticks = 1;
            for (; ticks < count; ticks++) {
                // Adding twice the length keeps the index positive, since ticks is below count,
                // which is at most 1200.
                long stamp = stamps[(head - 1 - ticks + 2 * stamps.length) % stamps.length];
                // The walk stops at the first stamp more than 60 seconds older than the newest, so
                // at 10 TPS only about 601 of the 1200 stamps are used.
                if (newest - stamp > 60_000_000_000L) break;
                oldest = stamp;
            }
            double seconds = (newest - oldest) / 1_000_000_000.0;
            // ticks stamps span ticks - 1 intervals. Example: 601 stamps over 60 s give 600 / 60 =
            // 10 TPS. A full ring at 20 TPS spans 59.95 s and gives 1199 / 59.95 = 20.
            return seconds <= 0 ? 20.0 : Math.min(20.0, (ticks - 1) / seconds);
        }
    }

    /** Alive counts from the mob registry and the limits from config.yml (spawn-limits.*). */
    public final class Budgets {
        public int aliveTotal() { return plugin.mobs().getAllLivingMobs().size(); }

        public int aliveBosses() {
            return (int) plugin.mobs().getAllLivingMobs().stream().filter(plugin.mobs()::isBoss).count();
        }

        public int aliveMinions() {
            return (int) plugin.mobs().getAllLivingMobs().stream().filter(plugin.mobs()::isMinion).count();
        }

        /**
         * Each limit is read from the live configuration with its built-in default.
         */
        public int maxTotal() { return plugin.getConfig().getInt("spawn-limits.max-alive", 400); }

        public int maxBosses() { return plugin.getConfig().getInt("spawn-limits.max-bosses", 10); }

        public int maxMinions() { return plugin.getConfig().getInt("spawn-limits.max-minions", 120); }

        /** Whether one more mob of this kind fits: the total always, bosses and minions also their own limit. */
        public boolean allows(boolean boss, boolean minion) {
            // Each check counts the living mobs again. Bosses are counted only when boss is true,
            // and minions only when minion is true.
            return aliveTotal() < maxTotal() && (!boss || aliveBosses() < maxBosses())
                    && (!minion || aliveMinions() < maxMinions());
        }
    }
}
