/*
 * Reads an item's stats through ItemBuilderFromConfig.stats and appends one blue lore line per
 * stat, in stored order, below any lore already there. label maps known stat names to German
 * labels, and number drops trailing zeros. Both are public for other code that shows stats. An
 * item with no stats, or null, is left unchanged.
 */
package org.syvovel.theMob.item;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Appends one lore line per stat of an item, e.g. "§9Verteidigung +0.5".
 */
public final class ItemLoreRenderer {
    private static final Map<String, String> LABELS = Map.ofEntries(
            Map.entry("defense", "Verteidigung"), Map.entry("damage", "Schaden"),
            Map.entry("extra_damage", "Zusatzschaden"), Map.entry("crit_chance", "Krit-Chance"),
            Map.entry("crit", "Krit-Chance"), Map.entry("crit_multiplier", "Krit-Multiplikator"),
            Map.entry("lifesteal", "Lebensraub"), Map.entry("bonus_health", "Bonusleben"),
            Map.entry("armor", "Ruestung"), Map.entry("movement_speed", "Lauftempo"),
            Map.entry("attack_speed", "Angriffstempo"), Map.entry("knockback_resistance", "Rueckstossresistenz"),
            Map.entry("luck", "Glueck"));

    public void apply(ItemStack item) {
        Map<String, Double> stats = ItemBuilderFromConfig.stats(item);
        if (stats.isEmpty()) return;
        ItemMeta meta = item.getItemMeta();
        // Existing lore is kept and copied, and each call appends again, so a second call on the
        // same item adds the stat lines twice.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        // Only non-negative values get a "+"; a negative value keeps its own minus, for example
        // -1.5 under damage gives "§9Schaden -1.5".
        stats.forEach((stat, value) -> lore.add("§9" + label(stat) + " " + (value >= 0 ? "+" : "") + number(value)));
        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * The German label; unknown stats keep their name.
     */
    public static String label(String stat) {
        return LABELS.getOrDefault(stat, stat);
    }

    /**
     * 0.50 becomes "0.5", 2.0 becomes "2".
     */
    public static String number(double value) {
        // valueOf goes through the shortest decimal text, so 0.1 stays "0.1". NaN and infinities
        // cannot be BigDecimals and keep their plain text.
        return Double.isFinite(value) ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : String.valueOf(value);
    }
}
