/*
 * Turns one item definition map into an ItemStack and reads the stats back from such an item.
 * build sets the meta in order: name, lore, enchants, then stats. It writes the stats as a single
 * "name=amount" string under STATS in the item's persistent data, and stats() parses that same
 * format. ItemLoreRenderer relies on stats() to render them, so the stored format and the parser
 * must stay in step.
 */
package org.syvovel.theMob.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Builds an item from a definition map: material, name and lore (&-codes), enchants
 * (key → level) and stats (name → amount, kept in the item's persistent data).
 */
public final class ItemBuilderFromConfig {
    /** Stats as "name=amount;name=amount". */
    public static final NamespacedKey STATS = new NamespacedKey("themob", "item_stats");

    private final Plugin plugin;

    public ItemBuilderFromConfig(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null for a missing, unknown or air material. Unknown enchants and non-numeric stats
     * are skipped with a warning.
     */
    public ItemStack build(Map<?, ?> definition) {
        Object materialName = definition.get("material");
        // matchMaterial accepts names such as "diamond_sword" as well as "DIAMOND_SWORD".
        Material material = materialName == null ? null : Material.matchMaterial(materialName.toString());
        if (material == null || material.isAir()) return null;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without meta the bare item is returned, and every other setting in the definition is
        // ignored.
        if (meta == null) return item;
        if (definition.get("name") != null) meta.setDisplayName(color(definition.get("name").toString()));
        if (definition.get("lore") instanceof List<?> lore) {
            meta.setLore(lore.stream().map(line -> color(String.valueOf(line))).toList());
        }
        if (definition.get("enchants") instanceof Map<?, ?> enchants) {
            for (Map.Entry<?, ?> entry : enchants.entrySet()) {
                // A key without a namespace, such as "sharpness", resolves in the minecraft
                // namespace; the key is lower-cased first.
                NamespacedKey key = NamespacedKey.fromString(entry.getKey().toString().toLowerCase(Locale.ROOT));
                Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
                // A level that is not a number is reported with the same "unknown enchant" warning
                // as an unknown key.
                if (enchantment == null || !(entry.getValue() instanceof Number level)) {
                    plugin.getLogger().warning("Unbekannte Verzauberung uebersprungen: " + entry.getKey());
                    continue;
                }
                // Passing true allows levels above the enchantment's normal maximum.
                meta.addEnchant(enchantment, level.intValue(), true);
            }
        }
        if (definition.get("stats") instanceof Map<?, ?> stats && !stats.isEmpty()) {
            StringJoiner text = new StringJoiner(";");
            for (Map.Entry<?, ?> entry : stats.entrySet()) {
                try {
                    // Each value is normalised through parseDouble, so {damage: "2"} is stored as
                    // "damage=2.0".
                    text.add(entry.getKey() + "=" + Double.parseDouble(String.valueOf(entry.getValue())));
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Ungueltiger Wert fuer " + entry.getKey() + " uebersprungen.");
                }
            }
            // When every stat is invalid, an empty string is stored; stats() reads that as no
            // stats.
            meta.getPersistentDataContainer().set(STATS, PersistentDataType.STRING, text.toString());
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The stats stored on an item; empty for null, air or items without stats.
     */
    public static Map<String, Double> stats(ItemStack item) {
        LinkedHashMap<String, Double> stats = new LinkedHashMap<>();
        if (item == null || !item.hasItemMeta()) return stats;
        String text = item.getItemMeta().getPersistentDataContainer().get(STATS, PersistentDataType.STRING);
        // Missing or empty data gives an empty but modifiable map.
        if (text == null || text.isEmpty()) return stats;
        for (String part : text.split(";")) {
            int split = part.indexOf('=');
            // Parts without a key before "=" are skipped. A repeated name is summed, so
            // "damage=1.0;damage=2.0" gives damage 3.0.
            if (split > 0) stats.merge(part.substring(0, split), Double.parseDouble(part.substring(split + 1)), Double::sum);
        }
        return stats;
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
