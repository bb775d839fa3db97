/*
 * Links the egg and spawner items to gameplay through three event handlers. Placing a tagged
 * spawner item copies its marker onto the spawner block. Right-clicking such a block with an egg
 * stores the egg's mob id on the block, while right-clicking any other block spawns the mob next
 * to the clicked face. When a marked spawner fires, the vanilla spawn is cancelled and the stored
 * mob is spawned through the plugin's mob manager instead. All handlers run at HIGH priority and
 * skip events that are already cancelled.
 */
package org.syvovel.theMob.spawn.egg;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.MobDefinition;

/**
 * Egg right-clicks (spawn on the clicked face, or load a TheMob spawner) and TheMob spawner
 * placement and spawning. Registered and unregistered by AutoSpawnManager.
 */
public final class SpawnEggListener implements Listener {
    private final TheMob plugin;
    private final SpawnEggItemFactory items;

    public SpawnEggListener(TheMob plugin, SpawnEggItemFactory items) {
        this.plugin = plugin;
        this.items = items;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // The marker moves from the item to the block state here; without it, onUse and onSpawn
        // would treat the block as an ordinary spawner. update() writes the changed state back to
        // the block.
        if (items.isSpawner(event.getItemInHand()) && event.getBlockPlaced().getState() instanceof CreatureSpawner state) {
            state.getPersistentDataContainer().set(items.spawner, PersistentDataType.BYTE, (byte) 1);
            state.update();
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onUse(PlayerInteractEvent event) {
        String mobId = items.mobId(event.getItem());
        // Non-egg items, left clicks, clicks in the air and clicks without a block are left
        // untouched. Only a right-click on a block goes on to use the egg.
        if (mobId == null || event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        // No vanilla mob; a TheMob spawner gets the mob's type, so vanilla's spawn cycle runs.
        event.setCancelled(true);
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        if (block.getState() instanceof CreatureSpawner state
                && state.getPersistentDataContainer().has(items.spawner, PersistentDataType.BYTE)) {
            // The id is stored on the block, and loading a second egg simply overwrites it.
            state.getPersistentDataContainer().set(items.spawnerMob, PersistentDataType.STRING, mobId);
            MobDefinition definition = plugin.api().definition(mobId);
            // If no definition exists, the spawned type stays as it was, but the id is still
            // stored and onSpawn will try to spawn it.
            if (definition != null) state.setSpawnedType(definition.entityType());
            state.update();
            player.sendMessage("§aTheMob-Spawner mit " + mobId + " bestueckt.");
            // The egg is used up only after the spawner state has been written.
            consume(player, event);
            return;
        }
        // The mob appears at the centre of the block next to the clicked face. For example,
        // clicking the top of the block at (10, 64, 3) gives (10, 65, 3) plus the offset, which is
        // (10.5, 65.0, 3.5).
        if (plugin.mobs().spawnCustomMob(mobId, "egg",
                block.getRelative(event.getBlockFace()).getLocation().add(0.5, 0.0, 0.5)) == null) {
            // A null result counts as failure: the player gets a message and keeps the egg.
            player.sendMessage("§cMob " + mobId + " konnte hier nicht gespawnt werden.");
            return;
        }
        consume(player, event);
    }

    /**
     * A TheMob spawner never spawns its vanilla mob; once loaded it spawns its TheMob mob instead.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawn(SpawnerSpawnEvent event) {
        CreatureSpawner spawner = event.getSpawner();
        // Spawners without the marker are vanilla spawners and pass through untouched.
        if (spawner == null || !spawner.getPersistentDataContainer().has(items.spawner, PersistentDataType.BYTE)) return;
        // Cancelling comes before the id lookup, so a marked spawner that holds no id spawns
        // nothing at all.
        event.setCancelled(true);
        String mobId = spawner.getPersistentDataContainer().get(items.spawnerMob, PersistentDataType.STRING);
        // The mob appears at the location the vanilla spawn would have used.
        if (mobId != null) plugin.mobs().spawnCustomMob(mobId, "spawner", event.getLocation());
    }

    private static void consume(Player player, PlayerInteractEvent event) {
        // Players in creative mode keep the egg.
        if (player.getGameMode() == GameMode.CREATIVE) return;
        ItemStack held = event.getItem();
        // The stack shrinks by one. When it reaches zero, the hand slot is set to null so that no
        // empty stack remains.
        held.setAmount(held.getAmount() - 1);
        ItemStack rest = held.getAmount() > 0 ? held : null;
        // The hand that fired the event decides which slot is written, so an egg used from the off
        // hand is taken from the off hand.
        if (event.getHand() == EquipmentSlot.OFF_HAND) player.getInventory().setItemInOffHand(rest);
        else player.getInventory().setItemInMainHand(rest);
    }
}
