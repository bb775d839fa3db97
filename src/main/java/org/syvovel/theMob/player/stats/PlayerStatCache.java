/*
 * Caches, per player UUID, the sum of item stats over armor and both hands. get builds a sum
 * lazily from ItemBuilderFromConfig.stats and keeps it until invalidate removes it or the timer
 * clears every entry.
 */
package org.syvovel.theMob.player.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.item.ItemBuilderFromConfig;

/**
 * Sums the item stats of what a player wears and holds. A sum is cached until invalidate; every
 * 10 ticks all sums are dropped, so equipment changed in any way counts within half a second.
 */
public final class PlayerStatCache {
    private final Map<UUID, Map<String, Double>> stats = new HashMap<>();

    public PlayerStatCache(Plugin plugin) {
        // The timer clears every entry every 10 ticks, half a second at 20 ticks per second, which
        // also drops entries of players who left.
        Bukkit.getScheduler().runTaskTimer(plugin, stats::clear, 10L, 10L);
    }

    /**
     * Never null; the map is unmodifiable.
     */
    public Map<String, Double> get(Player player) {
        // Equal stat names add up: a sword with damage 3 in the main hand and one with damage 4 in
        // the off hand give damage 7.
        return stats.computeIfAbsent(player.getUniqueId(), id -> {
            HashMap<String, Double> sum = new HashMap<>();
            PlayerInventory inventory = player.getInventory();
            for (ItemStack armor : inventory.getArmorContents()) add(sum, armor);
            add(sum, inventory.getItemInMainHand());
            add(sum, inventory.getItemInOffHand());
            // The copy makes the cached map unmodifiable, so callers cannot change the shared sum.
            return Map.copyOf(sum);
        });
    }

    public void invalidate(Player player) {
        stats.remove(player.getUniqueId());
    }

    private static void add(Map<String, Double> sum, ItemStack item) {
        ItemBuilderFromConfig.stats(item).forEach((stat, value) -> sum.merge(stat, value, Double::sum));
    }
}
