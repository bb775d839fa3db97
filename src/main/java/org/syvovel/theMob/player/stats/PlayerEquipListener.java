/*
 * Keeps each online player's attribute modifiers in step with the stat totals from
 * PlayerStatCache. A timer and the join and respawn events call refresh, which returns early when
 * the stats equal the last applied map, otherwise replaces one additive modifier per stat and caps
 * current health at the new maximum. Quit and shutdown strip every "player_" modifier this plugin
 * added and save any health above the lowered maximum in the player's persistent data, which
 * attach adds back on the next join. The previous map is the shared record of what was last
 * applied.
 */
package org.syvovel.theMob.player.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.compat.Modifiers;
import org.syvovel.theMob.compat.Numbers;

public final class PlayerEquipListener implements Listener {
    private final Plugin plugin;
    private final PlayerStatCache cache;
    /**
     * Last stats applied per player UUID; an entry equal to the cache's current map makes refresh
     * a no-op, so it is dropped wherever modifiers are removed or must be reapplied.
     */
    private final Map<UUID, Map<String, Double>> previous = new HashMap<>();
    private final NamespacedKey healthCredit;

    public PlayerEquipListener(Plugin plugin, PlayerStatCache cache) {
        this.plugin = plugin;
        this.cache = cache;
        // Persistent per-player double holding health owed back after quit lowered the maximum.
        this.healthCredit = new NamespacedKey(plugin, "equipment_health_credit");
        Bukkit.getOnlinePlayers().forEach(this::attach);
        // Players already online get attached first; afterwards every online player is refreshed
        // every 10 ticks, starting after 1 tick.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> Bukkit.getOnlinePlayers().forEach(this::refresh), 1L, 10L);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent e) {
        attach(e.getPlayer());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player player = e.getPlayer();
        // A death or respawn forfeits any saved credit, and dropping the previous entry forces the
        // next refresh to reapply even if stats are unchanged.
        player.getPersistentDataContainer().remove(healthCredit);
        previous.remove(player.getUniqueId());
        // Refresh waits one tick, so online and alive are checked again at that point.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline() || player.isDead()) return;
            refresh(player);
        });
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        e.getEntity().getPersistentDataContainer().remove(healthCredit);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        remove(e.getPlayer());
    }

    private void refresh(Player player) {
        if (!player.isOnline() || player.isDead()) return;
        Map<String, Double> stats = cache.get(player);
        // Map equality compares entries, so an equal map with the same values still skips the
        // work.
        if (stats.equals(previous.get(player.getUniqueId()))) return;
        // Health is read before modifiers change: with 30 health and a maximum falling from 40 to
        // 20 it ends at 20; if the maximum rises, health stays 30.
        double health = player.getHealth();
        apply(player, BukkitTypes.attribute("MAX_HEALTH"), "bonus_health", stats);
        apply(player, BukkitTypes.attribute("ARMOR"), "armor", stats);
        apply(player, BukkitTypes.attribute("MOVEMENT_SPEED"), "movement_speed", stats);
        apply(player, BukkitTypes.attribute("ATTACK_SPEED"), "attack_speed", stats);
        apply(player, BukkitTypes.attribute("KNOCKBACK_RESISTANCE"), "knockback_resistance", stats);
        apply(player, BukkitTypes.attribute("LUCK"), "luck", stats);
        previous.put(player.getUniqueId(), Map.copyOf(stats));
        AttributeInstance max = BukkitTypes.instance(player, "MAX_HEALTH");
        if (max != null) player.setHealth(Math.min(health, max.getValue()));
    }

    private void attach(Player player) {
        previous.remove(player.getUniqueId());
        // Clearing both the cache entry and previous makes this refresh recompute and reapply from
        // scratch.
        cache.invalidate(player);
        refresh(player);
        if (player.isDead()) {
            player.getPersistentDataContainer().remove(healthCredit);
            return;
        }
        // Give back health that was cut off when the equipment bonus was removed on quit
        Double credit = player.getPersistentDataContainer().get(healthCredit, PersistentDataType.DOUBLE);
        // Removed before use so a credit is granted at most once.
        player.getPersistentDataContainer().remove(healthCredit);
        AttributeInstance max = BukkitTypes.instance(player, "MAX_HEALTH");
        // For example credit 8, health 20, maximum 40 gives 28; with maximum 24 it gives 24.
        if (credit != null && Double.isFinite(credit) && credit > 0 && max != null) {
            player.setHealth(Math.min(max.getValue(), player.getHealth() + credit));
        }
    }

    private void apply(Player player, Attribute attribute, String name, Map<String, Double> stats) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        // One key per stat, so removing by identity below replaces the earlier modifier instead of
        // stacking another.
        NamespacedKey key = new NamespacedKey(plugin, "player_" + name);
        for (AttributeModifier modifier : new ArrayList<>(instance.getModifiers())) {
            if (Modifiers.identity(modifier).equals(key.toString())) instance.removeModifier(modifier);
        }
        double value = stats.getOrDefault(name, 0D);
        // The old modifier is already gone, so a non-finite value leaves the attribute unmodified.
        if (!Double.isFinite(value)) return;
        // Only these three stats are clamped, e.g. movement_speed 0.9 becomes 0.60 and negative
        // bonus health becomes 0.
        if (name.equals("bonus_health")) value = Numbers.clamp(value, 0, 10_000);
        if (name.equals("movement_speed")) value = Numbers.clamp(value, 0, 0.60);
        if (name.equals("knockback_resistance")) value = Numbers.clamp(value, 0, 1);
        if (value != 0) instance.addModifier(Modifiers.additive(key, value));
    }

    private void remove(Player player) {
        // A dead player counts as 0 health, so no credit is stored.
        double health = player.isDead() ? 0 : player.getHealth();
        for (Attribute attribute : Registry.ATTRIBUTE) {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance == null) continue;
            for (AttributeModifier modifier : new ArrayList<>(instance.getModifiers())) {
                // The prefix match removes this plugin's player modifiers on every registered
                // attribute, not just the six refresh sets.
                if (Modifiers.identity(modifier).startsWith(plugin.getName().toLowerCase(Locale.ROOT) + ":player_")) {
                    instance.removeModifier(modifier);
                }
            }
        }
        AttributeInstance max = BukkitTypes.instance(player, "MAX_HEALTH");
        if (player.isDead() || max == null) {
            player.getPersistentDataContainer().remove(healthCredit);
        } else {
            // Store health above the new maximum so it can be restored on the next join
            double retained = Math.min(health, max.getValue());
            // For example 30 health against a new maximum of 20 loses 10; with an old credit of 5,
            // 15 is stored.
            double lost = Math.max(0, health - retained);
            Double old = player.getPersistentDataContainer().get(healthCredit, PersistentDataType.DOUBLE);
            // A missing, negative or non-finite old credit counts as 0.
            double pending = old == null || !Double.isFinite(old) ? 0 : Math.max(0, old);
            if (pending + lost > 0) player.getPersistentDataContainer().set(healthCredit, PersistentDataType.DOUBLE, pending + lost);
            player.setHealth(retained);
        }
        cache.invalidate(player);
        previous.remove(player.getUniqueId());
    }

    public void shutdown() {
        // Each online player gets the same removal and health credit as on quit.
        Bukkit.getOnlinePlayers().forEach(this::remove);
        previous.clear();
    }
}
