// Stand-in for the Bukkit API type org.bukkit.block.Container (called members only).
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends TileState, InventoryHolder, Nameable {
}
