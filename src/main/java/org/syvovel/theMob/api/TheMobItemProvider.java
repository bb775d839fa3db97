/*
 * Supplies item stacks for item ids under its provider id, empty when none.
 */
package org.syvovel.theMob.api;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/** Item-pick provider SPI. */
public interface TheMobItemProvider {
    String id();
    Optional<ItemStack> create(String itemId);
}
