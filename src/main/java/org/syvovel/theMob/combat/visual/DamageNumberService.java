/*
 * Animates a damage or heal number display. A repeating main-thread task raises it each tick and
 * removes it after 20 ticks, or as soon as it stops being valid.
 */
package org.syvovel.theMob.combat.visual;

import org.bukkit.Bukkit;
import org.bukkit.entity.Display;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class DamageNumberService {
    private DamageNumberService() {}

    /**
     * Lifts the display every tick for 20 ticks (heal numbers twice as fast), then removes it.
     */
    public static void animate(Plugin plugin, Display display, boolean heal) {
        // Single-element arrays let the lambda keep a mutable tick counter and a handle to its own
        // task.
        int[] age = {0};
        BukkitTask[] task = new BukkitTask[1];
        task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The counter is pre-incremented, so the display moves on runs 1 to 20 and is removed
            // on run 21. Example: a heal number rises 20 × 0.06 = 1.2 blocks, a damage number 0.6.
            if (!display.isValid() || ++age[0] > 20) {
                display.remove();
                task[0].cancel();
                return;
            }
            display.teleport(display.getLocation().add(0.0, heal ? 0.06 : 0.03, 0.0));
        }, 1L, 1L);
    }
}
