// Stand-in for the Bukkit API type org.bukkit.event.entity.PlayerDeathEvent (called members only).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Ignores deathMessage; keepInventory can never turn true, unlike Bukkit.
 */
public class PlayerDeathEvent extends EntityDeathEvent {
    private boolean keepInventory;
    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) { super(player, drops, droppedExp); }
    @Override public Player getEntity() { return (Player) entity; }
    public boolean getKeepInventory() { return keepInventory; }
}
