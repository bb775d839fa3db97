/*
 * Marks an inventory as an admin menu, holding an owner UUID, a generation UUID and actions for a
 * Player keyed by integers; getInventory returns null until bind is called.
 */
package org.syvovel.theMob.admin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class AdminMenuHolder implements InventoryHolder {
    final UUID owner;
    final UUID generation;
    final Map<Integer, Consumer<Player>> actions = new HashMap<>();
    private Inventory inventory;

    AdminMenuHolder(UUID owner, UUID generation) {
        this.owner = owner;
        this.generation = generation;
    }

    void bind(Inventory inventory) { this.inventory = inventory; }

    @Override
    public Inventory getInventory() { return inventory; }
}
