/*
 * Twice a second, rebuilds each online player's set of equipped custom items from the armor they
 * wear and the items in both hands. It polls the inventory rather than handling inventory events.
 * Item ids come from CustomItemFactory, and the set is kept in PlayerProgressionManager.
 */
package org.syvovel.theMob.progression;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class EquipListener implements Listener {

    public EquipListener(Plugin plugin, CustomItemFactory items, PlayerProgressionManager states) {
        // The first run comes after 1 tick, then one every 10 ticks, which is half a second at 20
        // ticks per second.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                PlayerProgressionState state = states.get(p.getUniqueId());

                // Clears every equipped id first so that items removed since the last pass do not
                // stay equipped.
                for (String itemId : state.getEquippedItems()) state.unequip(itemId);

                for (ItemStack armor : p.getInventory().getArmorContents()) {
                    String itemId = items.getItemId(armor);
                    if (itemId != null) state.equip(itemId);
                }

                // Held items count as equipped as well; stacks for which getItemId returns null
                // are skipped.
                for (ItemStack hand : new ItemStack[] {
                        p.getInventory().getItemInMainHand(),
                        p.getInventory().getItemInOffHand()
                }) {
                    String itemId = items.getItemId(hand);
                    if (itemId != null) state.equip(itemId);
                }
            }
        }, 1L, 10L);
    }
}
