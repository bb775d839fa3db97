// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

/**
 * Only cancel is declared; Bukkit's BukkitTask also has getTaskId, getOwner, isSync and
 * isCancelled.
 */
public interface BukkitTask {
    void cancel();
}
