/*
 * Keeps items in the stats menu from moving, and turns a click on a tagged item into running the
 * skill tree command. Any click or drag in a view whose Views.top holder is a StatsMenuHolder is
 * cancelled first. The command runs on the next tick on the main thread, after the player,
 * permission, plugin and open menu are checked again.
 */
package org.syvovel.theMob.player.stats.menu;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.compat.Views;

public final class StatsMenuListener implements Listener {

    private final TheMob plugin;

    public StatsMenuListener(TheMob plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(Views.top(e.getView()).getHolder() instanceof StatsMenuHolder)) return;
        // Cancelled before the other checks, so even clicks that fail them cannot move items while
        // the menu is open.
        e.setCancelled(true);

        // Raw slots below 0 or at or beyond the top inventory's size stay cancelled but trigger
        // nothing, so only the menu's own slots can fire the action.
        if (e.getRawSlot() < 0 || e.getRawSlot() >= Views.top(e.getView()).getSize()) return;
        if (!(e.getWhoClicked() instanceof Player player)) return;
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        // Only items whose persistent data holds the open_skilltree byte key act; other menu items
        // do nothing.
        if (!clicked.getItemMeta().getPersistentDataContainer()
                .has(new NamespacedKey(plugin, "open_skilltree"), PersistentDataType.BYTE)) return;

        // Deferred one tick so the inventory is not closed inside its own click event; the player
        // and plugin state may change meanwhile, hence the checks inside.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Plugin skilltree = Bukkit.getPluginManager().getPlugin("SkilltreePlugin");
            if (!player.isOnline()) return;
            if (!player.hasPermission("skilltree.use")) return;
            if (skilltree == null || !skilltree.isEnabled()) return;
            // Stops if the player has since left the stats menu.
            if (!(Views.top(player.getOpenInventory()).getHolder() instanceof StatsMenuHolder)) return;

            player.closeInventory();
            player.performCommand("skilltreeplugin:skills");
        });
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (Views.top(e.getView()).getHolder() instanceof StatsMenuHolder) e.setCancelled(true);
    }
}
