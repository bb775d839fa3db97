/*
 * Builds an ItemSnapshot from an ItemStack by reading this plugin's persistent data on the item
 * meta and, where that gives no id, asking the item integration for an identity. The id is taken
 * from the first of these to succeed: themob_item_id, catalog_item, the integration identity, then
 * an essence id. Rarity is rare, epic or legendary only from the rarity tag. Otherwise it becomes
 * custom when an id was found or the item carries any plugin-namespaced key besides loot_receipt.
 */
package org.syvovel.theMob.api.internal;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.ItemSnapshot;
import org.syvovel.theMob.compat.Numbers;

public final class ItemSnapshots {
    private ItemSnapshots() {}

    public static Optional<ItemSnapshot> inspect(TheMob plugin, ItemStack item) {
        // Null, air or zero-count stacks give an empty result instead of a snapshot.
        if (item == null || item.getType().isAir() || item.getAmount() < 1) return Optional.empty();
        String id = null, rarity = "vanilla"; int stars = 0;
        if (item.hasItemMeta()) {
            PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
            id = data.get(new NamespacedKey(plugin, "themob_item_id"), PersistentDataType.STRING);
            if (id == null) id = data.get(new NamespacedKey(plugin, "catalog_item"), PersistentDataType.STRING);
            if (id == null && plugin.integrations() != null && plugin.integrations().items() != null)
                id = plugin.integrations().items().identity(item).orElse(null);
            String essence = data.get(new NamespacedKey(plugin, "essence"), PersistentDataType.STRING);
            // For example, essence "fire" with no level tag gives "essence:fire:1".
            if (id == null && essence != null) id = "essence:" + essence + ":" + data.getOrDefault(new NamespacedKey(plugin,"level"), PersistentDataType.INTEGER, 1);
            String raw = data.get(new NamespacedKey(plugin, "rarity"), PersistentDataType.STRING);
            // The match ignores case, so a stored "EPIC" becomes "epic"; any other value falls
            // through to the custom check.
            if (raw != null && Set.of("rare","epic","legendary").contains(raw.toLowerCase(Locale.ROOT))) rarity = raw.toLowerCase(Locale.ROOT);
            else if (id != null || data.getKeys().stream().anyMatch(k -> k.getNamespace().equals(plugin.getName().toLowerCase(Locale.ROOT)) && !k.getKey().equals("loot_receipt"))) rarity = "custom";
            // A stored 9 becomes 5 and -2 becomes 0.
            stars = Numbers.clamp(data.getOrDefault(new NamespacedKey(plugin,"stars"), PersistentDataType.INTEGER, 0), 0, 5);
        }
        // Items without meta never reach the lookup inside the block, so the integration is asked
        // here as well.
        if (id == null && plugin.integrations() != null && plugin.integrations().items() != null) id = plugin.integrations().items().identity(item).orElse(null);
        if (id != null && rarity.equals("vanilla")) rarity = "custom";
        // Set before the material fallback below, so a material-derived id never marks an item as
        // custom.
        boolean custom = id != null || !rarity.equals("vanilla");
        // A plain DIAMOND_SWORD gives "minecraft:diamond_sword", rarity vanilla, custom false.
        if (id == null || id.isBlank()) id = "minecraft:" + item.getType().name().toLowerCase(Locale.ROOT);
        return Optional.of(new ItemSnapshot(id, item.getType(), rarity, stars, item.getAmount(), custom));
    }
}
