/*
 * Builds the one namespaced key under which item ids are stored, scoped to the plugin passed in,
 * and returns that same instance on every call.
 */
package org.syvovel.theMob.progression;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

/**
 * The item-id key the equipment catalog writes (themob_item_id).
 */
public final class ItemKeyRegistry {
    private final NamespacedKey itemId;

    public ItemKeyRegistry(Plugin plugin) {
        this.itemId = new NamespacedKey(plugin, "themob_item_id");
    }

    public NamespacedKey itemId() {
        return itemId;
    }
}
