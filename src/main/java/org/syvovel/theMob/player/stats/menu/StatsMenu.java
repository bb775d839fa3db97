/*
 * Builds the /mob stats inventory. After the sender and permission checks it drops the cached sum
 * to force a fresh one from PlayerStatCache, sorts the stats by name and turns each into an item
 * whose tier, progress and next threshold come from TierResolver against configured or default
 * thresholds. An empty result shows a notice instead, and a fixed button marked with an
 * open_skilltree byte in its persistent data sits in the bottom row.
 */
package org.syvovel.theMob.player.stats.menu;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.item.ItemLoreRenderer;
import org.syvovel.theMob.player.stats.PlayerStatCache;

/**
 * /mob stats: one item per stat with value, tier and progress against config.yml
 * stats-menu.tiers.&lt;stat&gt;, plus the skilltree button
 * (handled by StatsMenuListener).
 */
public final class StatsMenu {
    /**
     * Used for any stat whose config list is missing or empty: five tiers with thresholds 5 to
     * 100.
     */
    private static final List<Double> DEFAULT_TIERS = List.of(5.0, 10.0, 25.0, 50.0, 100.0);
    /**
     * Stats without an entry here are shown as paper.
     */
    private static final Map<String, Material> ICONS = Map.of("defense", Material.IRON_CHESTPLATE,
            "damage", Material.IRON_SWORD, "extra_damage", Material.IRON_SWORD, "crit_chance", Material.BLAZE_POWDER,
            "crit", Material.BLAZE_POWDER, "crit_multiplier", Material.BLAZE_ROD, "lifesteal", Material.REDSTONE,
            "bonus_health", Material.GOLDEN_APPLE);

    private final TheMob plugin;
    private final PlayerStatCache cache;

    public StatsMenu(TheMob plugin, PlayerStatCache cache) {
        this.plugin = plugin;
        this.cache = cache;
    }

    public boolean command(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cNur Spieler haben Werte.");
            return true;
        }
        if (!player.hasPermission("themob.stats")) {
            player.sendMessage("§cDafuer fehlt dir themob.stats.");
            return true;
        }
        // Fresh values for the menu, whatever changed since the last sum.
        cache.invalidate(player);
        // The TreeMap sorts stat names alphabetically, which fixes the slot order across openings.
        Map<String, Double> stats = new TreeMap<>(cache.get(player));
        StatsMenuHolder holder = new StatsMenuHolder();
        // 27 slots: slots 0 to 17 hold stats, slot 4 the empty notice and slot 22, the middle of
        // the bottom row, the button.
        Inventory inventory = Bukkit.createInventory(holder, 27, "§8Deine Werte");
        holder.bind(inventory);
        int slot = 0;
        for (Map.Entry<String, Double> entry : stats.entrySet()) {
            // At most 18 stats are shown; stats sorted after the eighteenth are left out.
            if (slot >= 18) break;
            // getDoubleList returns an empty list for a missing path, which the next line replaces
            // with the defaults.
            List<Double> tiers = plugin.getConfig().getDoubleList("stats-menu.tiers." + entry.getKey());
            if (tiers.isEmpty()) tiers = DEFAULT_TIERS;
            double value = entry.getValue();
            int tier = TierResolver.tier(value, tiers);
            double next = TierResolver.nextValue(tier, tiers);
            // The value is rounded to two decimals (3.14159 becomes 3.14), progress is a fraction
            // shown as a rounded percent (0.456 becomes 46%), and a negative next value is shown
            // as the highest tier.
            inventory.setItem(slot++, item(ICONS.getOrDefault(entry.getKey(), Material.PAPER),
                    "§a" + ItemLoreRenderer.label(entry.getKey()), List.of(
                            "§7Wert: §f" + ItemLoreRenderer.number(Math.round(value * 100) / 100.0),
                            "§7Stufe: §f" + tier + "/" + tiers.size(),
                            "§7Fortschritt: §f" + Math.round(TierResolver.progress(value, tier, tiers) * 100) + "%",
                            next < 0 ? "§6Hoechste Stufe erreicht" : "§7Naechste Stufe ab §f" + ItemLoreRenderer.number(next))));
        }
        if (stats.isEmpty()) {
            // Only shown when the player has no stats at all, in the middle of the top row.
            inventory.setItem(4, item(Material.BARRIER, "§7Keine Werte",
                    List.of("§7Trage oder halte TheMob-Ausruestung,", "§7um Werte zu erhalten.")));
        }
        ItemStack skilltree = item(Material.ENCHANTED_BOOK, "§dSkilltree oeffnen", List.of("§7Klicken zum Oeffnen"));
        ItemMeta meta = skilltree.getItemMeta();
        // A single byte 1 under this key marks the button; the key is rebuilt on every call with
        // the same namespace and name.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "open_skilltree"), PersistentDataType.BYTE, (byte) 1);
        skilltree.setItemMeta(meta);
        inventory.setItem(22, skilltree);
        player.openInventory(inventory);
        return true;
    }

    /**
     * Builds a plain item with display name and lore; used for stats, the notice and the button.
     */
    private static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
