/*
 * Bukkit listener that protects blocks inside indexed dungeon fields. Every handler asks
 * DungeonService whether a block is protected and, for player actions, whether that player may
 * edit there. Refused player actions are cancelled with a message. World changes such as
 * explosions, pistons, liquids, fire and growth are either cancelled or have their protected
 * blocks removed from the change list. Events that may not exist on the running server are
 * registered by class name through optional; their handlers reach event methods by reflection and
 * cancel the event when that fails.
 */
package org.syvovel.theMob.dungeon;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.compat.OptionalEvents;
import org.syvovel.theMob.integration.Reflect;

/**
 * Keeps every indexed dungeon field, in every state (partial, failed and cancelled builds too),
 * safe from players and the world. Only a player in edit mode for that dungeon passes.
 */
public final class DungeonProtection implements Listener {
    private final DungeonService service;

    public DungeonProtection(DungeonService service) { this.service = service; }

    /**
     * Null-safe protection test used by every handler. A null block is never protected.
     */
    private boolean guarded(Block block) { return block != null && service.protectedBlock(block); }

    /** True when the player may not change the block; the player is told why. */
    private boolean refused(Player player, Block block) {
        // Unprotected blocks and editing players pass. A null player on a protected block is
        // refused without any message.
        if (!guarded(block) || player != null && service.canEdit(player, block)) return false;
        if (player != null) {
            DungeonRecord r = service.recordAt(block.getLocation());
            // The dungeon id is left out when no record covers the location. Admins also get the
            // edit-command hint, but only when a record exists.
            player.sendMessage("§cDungeon " + (r == null ? "" : r.id + " ") + "ist geschuetzt."
                    + (service.admin(player) && r != null ? " §7Baumodus: /mob dungeon edit " + r.id : ""));
        }
        return true;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void breakBlock(BlockBreakEvent e) { if (refused(e.getPlayer(), e.getBlock())) e.setCancelled(true); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void place(BlockPlaceEvent e) { if (refused(e.getPlayer(), e.getBlockPlaced())) e.setCancelled(true); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void empty(PlayerBucketEmptyEvent e) { if (refused(e.getPlayer(), e.getBlock())) e.setCancelled(true); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void fill(PlayerBucketFillEvent e) { if (refused(e.getPlayer(), e.getBlock())) e.setCancelled(true); }

    /** Explosions go on, but protected blocks are taken out of the block list. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void entityExplosion(EntityExplodeEvent e) { e.blockList().removeIf(this::guarded); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void blockExplosion(BlockExplodeEvent e) { e.blockList().removeIf(this::guarded); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void extend(BlockPistonExtendEvent e) { piston(e, e.getBlocks()); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void retract(BlockPistonRetractEvent e) { piston(e, e.getBlocks()); }

    /**
     * A piston outside may neither move protected blocks nor push into the field. Pistons inside
     * were placed by an editor and work as built.
     */
    private void piston(BlockPistonEvent e, List<Block> blocks) {
        // A piston standing inside the field is never blocked by this check.
        if (guarded(e.getBlock())) return;
        // Cancels when any of these is protected: the block directly in front of the piston, any
        // moved block, or the block one step further along the piston direction from any moved
        // block. Example: an outside piston pushing two blocks towards a field edge is cancelled
        // when the second block would land on a protected position.
        if (guarded(e.getBlock().getRelative(e.getDirection()))
                || blocks.stream().anyMatch(b -> guarded(b) || guarded(b.getRelative(e.getDirection())))) e.setCancelled(true);
    }

    /** Liquids (and dragon eggs) from outside may not flow into the field; flows inside stay. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void flow(BlockFromToEvent e) { if (guarded(e.getToBlock()) && !guarded(e.getBlock())) e.setCancelled(true); }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void ignite(BlockIgniteEvent e) {
        Player player = e.getPlayer();
        // Ignition with no player is always cancelled on protected blocks. A player needs edit
        // rights there.
        if (guarded(e.getBlock()) && (player == null || !service.canEdit(player, e.getBlock()))) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void burn(BlockBurnEvent e) { if (guarded(e.getBlock())) e.setCancelled(true); }

    /** Fire never spreads into or inside a field; other growth only from outside is stopped. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void spread(BlockSpreadEvent e) {
        Material source = e.getSource().getType();
        // Example: grass spreading from one protected block onto another is allowed, while fire
        // spreading between two protected blocks is cancelled.
        if (guarded(e.getBlock()) && (source == Material.FIRE || source == Material.SOUL_FIRE || !guarded(e.getSource()))) e.setCancelled(true);
    }

    /** Endermen, falling blocks, withers, ravagers, ...; an editing player passes. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void entityChange(EntityChangeBlockEvent e) {
        // Only a player entity with edit rights passes. Any other entity changing a protected
        // block is cancelled.
        if (guarded(e.getBlock()) && !(e.getEntity() instanceof Player p && service.canEdit(p, e.getBlock()))) e.setCancelled(true);
    }

    /**
     * Binds the events that older servers lack (or only Paper has), by name and reflection, so
     * this class loads everywhere.
     */
    public void optional(Plugin plugin) {
        // The priming entity may be a non-player or null, and either counts as not editing.
        bind(plugin, "org.bukkit.event.block.TNTPrimeEvent", e -> {
            Block block = (Block) Reflect.call(e, "getBlock");
            Object by = Reflect.call(e, "getPrimingEntity");
            if (guarded(block) && !(by instanceof Player p && service.canEdit(p, block))) cancel(e);
        });
        bind(plugin, "io.papermc.paper.event.block.PlayerShearBlockEvent", e -> {
            // A cast failure here is caught by bind, which then cancels the event.
            if (refused((Player) Reflect.call(e, "getPlayer"), (Block) Reflect.call(e, "getBlock"))) cancel(e);
        });
        // Bone meal, tree growth and sponges change lists of block states: protected ones are removed.
        bind(plugin, "org.bukkit.event.block.BlockFertilizeEvent", e -> {
            Object player = Reflect.call(e, "getPlayer");
            // A non-player or null result is passed on as null, so every protected state is
            // removed.
            states(e, player instanceof Player p ? p : null);
        });
        bind(plugin, "org.bukkit.event.world.StructureGrowEvent", e -> states(e, Reflect.call(e, "getPlayer") instanceof Player p ? p : null));
        // Sponge absorption has no player, so all protected states are always removed.
        bind(plugin, "org.bukkit.event.block.SpongeAbsorbEvent", e -> states(e, null));
    }

    /**
     * Lets handlers throw reflection errors so that bind can deal with them in one place.
     */
    private interface Handler { void handle(Event event) throws ReflectiveOperationException; }

    private void bind(Plugin plugin, String event, Handler handler) {
        // Reflection and cast failures are logged and the event is cancelled, so an event that
        // cannot be read never changes a field. Other runtime exceptions are not caught here.
        Consumer<Event> safe = e -> {
            try { handler.handle(e); }
            catch (ReflectiveOperationException | ClassCastException failure) {
                plugin.getLogger().warning("Dungeonschutz fuer " + e.getEventName() + " nicht pruefbar: " + failure);
                cancel(e);
            }
        };
        // Uses the same HIGH priority as the annotated handlers.
        OptionalEvents.bind(plugin, this, event, EventPriority.HIGH, true, safe);
    }

    private void states(Event e, Player player) throws ReflectiveOperationException {
        // States are removed from the list the event returns. A state whose block cannot be read
        // is removed too, which leans towards protection.
        List<?> states = (List<?>) Reflect.call(e, "getBlocks");
        states.removeIf(state -> {
            try {
                Block block = (Block) Reflect.call(state, "getBlock");
                return guarded(block) && (player == null || !service.canEdit(player, block));
            } catch (ReflectiveOperationException failure) { return true; }
        });
    }

    /**
     * Events that cannot be cancelled are left unchanged.
     */
    private static void cancel(Event e) { if (e instanceof Cancellable c) c.setCancelled(true); }
}
