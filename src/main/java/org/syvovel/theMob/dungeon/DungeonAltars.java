/*
 * Keeps each ready dungeon's exit altar built and opens a travel menu from it. queue saves the
 * chosen altar position with version 0, splits the block list from AltarLayout into per-chunk
 * groups and hands them to a once-per-tick timer. tick scans every group for spawners and
 * containers before placing anything, then either stamps the finished version or rolls back.
 * register keeps a chunk index of altar centres, so player joins and chunk loads can trigger a
 * build or a repair. A click on the altar block opens an inventory menu, and each click in that
 * menu is carried out a tick later, after range is checked again.
 */
package org.syvovel.theMob.dungeon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.dungeon.DungeonTravelProvider;
import org.syvovel.theMob.api.dungeon.DungeonTravelTarget;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.compat.Views;

/** Builds and repairs the exit altar of ready dungeons and serves its travel menu. */
final class DungeonAltars implements Listener, AutoCloseable {
    private final TheMob plugin;
    private final DungeonService service;

    /**
     * World and packed chunk key of an altar centre, used as the key of the chunk-to-dungeon
     * index.
     */
    private record Anchor(UUID world, long chunk) {
    }

    /**
     * One block to set, relative to the dungeon origin. oldCenter marks the former altar centre
     * being reset to floor; it is exempt from the blocker check and is only overwritten while it
     * still holds an enchanting table.
     */
    private record Placement(AltarLayout.Pos pos, BlockData data, boolean oldCenter) {
    }

    /**
     * The blocks that fall in one chunk, with that chunk's x and z, so a tick needs only one chunk
     * ticket.
     */
    private record Group(int x, int z, List<Placement> blocks) {
    }

    /**
     * One altar build, worked from the head of jobs. previous and previousVersion are restored if
     * the scan finds a blocker. scanning is true for the first pass over all groups and false for
     * the placement pass. group and cursor give the position within groups and within the current
     * group's blocks.
     */
    private static final class Job {
        final DungeonRecord record;
        final List<Group> groups;
        final AltarLayout.Pos previous;
        final int previousVersion;
        boolean scanning = true;
        int group, cursor;

        Job(DungeonRecord record, List<Group> groups, AltarLayout.Pos previous, int previousVersion) {
            this.record = record;
            this.groups = groups;
            this.previous = previous;
            this.previousVersion = previousVersion;
        }
    }

    /**
     * Holder of an altar menu; its identity lets the click and drag handlers recognise their own
     * inventories. It fixes the viewer, the dungeon, the page and the provider instance the
     * entries came from, and targets maps slots 0 to 44 to target ids.
     */
    static final class View implements InventoryHolder {
        final DungeonAltars controller;
        final UUID player;
        final String dungeon;
        final int page;
        final DungeonTravelProvider provider;
        final Map<Integer, String> targets = new HashMap<>();
        Inventory inventory;

        View(DungeonAltars controller, Player player, String dungeon, int page, DungeonTravelProvider provider) {
            this.controller = controller;
            this.player = player.getUniqueId();
            this.dungeon = dungeon;
            this.page = page;
            this.provider = provider;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * FIFO of build jobs; only the head is worked.
     */
    private final ArrayDeque<Job> jobs = new ArrayDeque<>();
    /**
     * Ids that have a job in jobs, so a dungeon is never queued twice.
     */
    private final Set<String> queued = new HashSet<>();
    /**
     * Ids whose last scan hit a spawner or container. ensure and the chunk-load repair skip them
     * until queue is called for them again.
     */
    private final Set<String> blocked = new HashSet<>();
    /**
     * anchors and chunks are inverse indexes between dungeon ids and the chunk holding their altar
     * centre, and register keeps the two in step.
     */
    private final Map<String, Anchor> anchors = new HashMap<>();
    private final Map<Anchor, Set<String>> chunks = new HashMap<>();
    /**
     * Timer that runs tick; it is null while no jobs wait.
     */
    private BukkitTask task;
    /**
     * The single chunk that tick currently keeps loaded with a plugin ticket; release frees it.
     */
    private Chunk held;
    private boolean closed;

    /**
     * Registers as a listener and indexes the altar chunk of every record known at start.
     */
    DungeonAltars(TheMob plugin, DungeonService service) {
        this.plugin = plugin;
        this.service = service;
        Bukkit.getPluginManager().registerEvents(this, plugin);
        service.records().forEach(this::register);
    }

    /**
     * Packs chunk x into the high 32 bits and z into the low 32. For x 1 and z -1 this gives
     * 0x1_ffff_ffff, and queue reads x back with a shift and z with an int cast.
     */
    private static long chunkKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffff_ffffL);
    }

    /**
     * Moves a dungeon's entry in the chunk index. The old anchor is dropped first, and an emptied
     * set is removed, so a moved or cleared altar leaves no stale entry. The key is the chunk of
     * the altar centre's world position; + binds tighter than >>, so origin x 100 and altar x 7
     * give chunk 6.
     */
    void register(DungeonRecord r) {
        Anchor previous = anchors.remove(r.id);
        if (previous != null) {
            Set<String> ids = chunks.get(previous);
            if (ids != null) {
                ids.remove(r.id);
                if (ids.isEmpty()) chunks.remove(previous);
            }
        }
        if (r.altar == null) return;
        Anchor key = new Anchor(r.worldId, chunkKey(r.x() + r.altar.x() >> 4, r.z() + r.altar.z() >> 4));
        anchors.put(r.id, key);
        chunks.computeIfAbsent(key, k -> new HashSet<>()).add(r.id);
    }

    /** Whether the player is within range of the finished altar. It never loads chunks. */
    boolean near(Player p, String id) {
        if (p == null || id == null || !service.available()) return false;
        DungeonRecord r = service.get(id);
        // The altar must be finished at the current layout version, and the player must be online,
        // alive, not spectating, permitted and standing inside this very dungeon.
        if (closed || r == null || r.state != DungeonRecord.State.READY || r.altar == null
                || r.altarVersion != AltarLayout.VERSION || !p.isOnline() || p.isDead()
                || p.getGameMode() == GameMode.SPECTATOR
                || !p.hasPermission("themob.dungeon.altar")
                || !p.getWorld().getUID().equals(r.worldId)
                || service.recordAt(p.getLocation()) != r) return false;
        int x = r.x() + r.altar.x(), y = r.baseY + r.altar.y(), z = r.z() + r.altar.z();
        // Within 8 blocks (64 squared) of the block centre. The chunk-loaded test comes before
        // getBlockAt, so the table check never loads a chunk.
        return p.getLocation().distanceSquared(new Location(p.getWorld(), x + .5, y + .5, z + .5)) <= 64
                && p.getWorld().isChunkLoaded(x >> 4, z >> 4)
                && p.getWorld().getBlockAt(x, y, z).getType() == Material.ENCHANTING_TABLE;
    }

    /**
     * Starts a build for a ready dungeon whose altar is missing or at an older layout version,
     * unless its last attempt was blocked.
     */
    void ensure(DungeonRecord r) {
        if (r != null && !blocked.contains(r.id) && r.state == DungeonRecord.State.READY
                && r.altarVersion != AltarLayout.VERSION) queue(r, null, false);
    }

    /**
     * Returns true when a job was queued, or when no repair is asked for and the altar is already
     * current. The position is the requested one, else the stored altar, else AltarLayout.choose.
     * It must keep the 5 by 5 pad two blocks inside the plan's width and depth, and the span from
     * the floor below up to the air three blocks above must lie inside world height.
     */
    boolean queue(DungeonRecord r, AltarLayout.Pos requested, boolean repair) {
        if (closed || r.state != DungeonRecord.State.READY || queued.contains(r.id)) return false;
        if (!repair && r.altarVersion == AltarLayout.VERSION) return true;
        AltarLayout.Pos selected = requested != null ? requested
                : r.altar != null ? r.altar : AltarLayout.choose(r.rooms).orElse(null);
        World world = Bukkit.getWorld(r.worldId);
        if (selected == null || world == null || selected.x() < 2 || selected.z() < 2
                || selected.x() + 2 >= DungeonPlan.WIDTH
                || selected.z() + 2 >= DungeonPlan.DEPTH
                || r.baseY + selected.y() - 1 < world.getMinHeight()
                || r.baseY + selected.y() + 3 >= world.getMaxHeight()) return false;
        // The new position is saved with version 0 before any block changes, so an unfinished
        // build still reads as outdated to ensure. If saving fails, the record is restored and
        // nothing is queued.
        AltarLayout.Pos old = r.altar;
        int oldVersion = r.altarVersion;
        r.altar = selected;
        r.altarVersion = 0;
        if (!service.saveAltarState()) {
            r.altar = old;
            r.altarVersion = oldVersion;
            return false;
        }
        Map<AltarLayout.Pos, String> layout = AltarLayout.blocks(selected);
        List<Placement> placements = new ArrayList<>();
        layout.forEach((pos, data) -> placements.add(new Placement(pos, Bukkit.createBlockData(data), false)));
        // When the altar moves, the old centre becomes a floor brick unless the new pad already
        // covers it.
        if (old != null && !old.equals(selected) && !layout.containsKey(old))
            placements.add(new Placement(old, Bukkit.createBlockData(Material.POLISHED_BLACKSTONE_BRICKS), true));
        // The LinkedHashMap keeps groups in the order their first block appears in the layout, and
        // the work follows that order.
        Map<Long, List<Placement>> groups = new LinkedHashMap<>();
        for (Placement placement : placements)
            groups.computeIfAbsent(chunkKey(r.x() + placement.pos.x() >> 4,
                    r.z() + placement.pos.z() >> 4), k -> new ArrayList<>()).add(placement);
        List<Group> parts = groups.entrySet().stream()
                .map(e -> new Group((int) (e.getKey() >> 32), (int) (long) e.getKey(), e.getValue())).toList();
        jobs.add(new Job(r, parts, old, oldVersion));
        blocked.remove(r.id);
        queued.add(r.id);
        // Re-indexes the dungeon to the new centre's chunk, so chunk loads there are watched.
        register(r);
        // The timer starts one tick later and then runs every tick until stopTask.
        if (task == null) task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
        return true;
    }

    /** Works one chunk group per tick: first a scan pass for blockers, then a placement pass. */
    private void tick() {
        if (jobs.isEmpty()) {
            stopTask();
            return;
        }
        Job job = jobs.peek();
        DungeonRecord r = job.record;
        try {
            World world = Bukkit.getWorld(r.worldId);
            // A missing world, a replaced record (another object under the same id) or a state
            // change aborts the job through the catch below.
            if (world == null || service.get(r.id) != r || r.state != DungeonRecord.State.READY)
                throw new IllegalStateException("Dungeon derzeit nicht verfuegbar");
            Group part = job.groups.get(job.group);
            // The chunk of the current group is loaded and pinned with a ticket once, and it stays
            // pinned across ticks until that group is done.
            if (held == null) {
                held = world.getChunkAt(part.x, part.z);
                held.addPluginChunkTicket(plugin);
            }
            long start = System.nanoTime();
            // Handles at most 128 blocks per tick and stops once 3 ms have passed, but the time
            // limit applies only after the first block, so each tick handles at least one.
            for (int count = 0; job.cursor < part.blocks.size() && count < 128
                    && (count == 0 || System.nanoTime() - start < 3_000_000L); count++) {
                Placement placement = part.blocks.get(job.cursor++);
                AltarLayout.Pos p = placement.pos;
                // Chunk-local x and z come from masking the world coordinate with 15; y is
                // absolute.
                Block block = held.getBlock(r.x() + p.x() & 15, r.baseY + p.y(), r.z() + p.z() & 15);
                // Spawners and blocks whose state holds an inventory count as blockers, so the
                // altar never replaces them.
                boolean blocker = !placement.oldCenter && (block.getType() == Material.SPAWNER || block.getState() instanceof InventoryHolder);
                // A blocker found during the scan cancels the whole build before any block is
                // placed. The previous altar and version are restored and saved, the index is
                // reset, and the id is marked blocked so it is not retried on its own.
                if (job.scanning && blocker) {
                    release();
                    r.altar = job.previous;
                    r.altarVersion = job.previousVersion;
                    service.saveAltarState();
                    queued.remove(r.id);
                    jobs.remove();
                    register(r);
                    blocked.add(r.id);
                    plugin.getLogger().warning("Ausgangsaltar " + r.id
                            + ": Platz durch Behaelter/Spawner belegt. /mob dungeon altar " + r.id
                            + " here an freiem Platz verwenden.");
                    if (jobs.isEmpty()) stopTask();
                    return;
                }
                // Placement skips physics. The old center is only cleared while it is still an
                // enchanting table, and a blocker set down after its scan is left standing.
                if (!job.scanning && !blocker && (!placement.oldCenter || block.getType() == Material.ENCHANTING_TABLE))
                    block.setBlockData(placement.data, false);
            }
            // After a group's last block the ticket is dropped. Once the scan has covered every
            // group, work starts again at group 0 for placement; after placement the current
            // version is stamped.
            if (job.cursor == part.blocks.size()) {
                release();
                job.cursor = 0;
                if (++job.group == job.groups.size()) {
                    if (job.scanning) {
                        job.scanning = false;
                        job.group = 0;
                    } else {
                        r.altarVersion = AltarLayout.VERSION;
                        // If saving the finished version fails, the version in memory goes back to
                        // 0, so a later ensure queues the build again.
                        if (!service.saveAltarState()) r.altarVersion = 0;
                        queued.remove(r.id);
                        jobs.remove();
                        register(r);
                    }
                }
            }
        } catch (RuntimeException failure) {
            // Any runtime failure drops the job without rolling back the stored altar position.
            release();
            queued.remove(r.id);
            jobs.remove();
            plugin.getLogger().log(Level.WARNING, "Ausgangsaltar " + r.id + " konnte nicht gebaut werden.", failure);
        }
        // Checked again so the timer stops in the same tick the last job leaves.
        if (jobs.isEmpty()) stopTask();
    }

    private void release() {
        if (held != null) {
            held.removePluginChunkTicket(plugin);
            held = null;
        }
    }

    private void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        release();
    }

    /**
     * LOWEST priority, so the click on the altar centre is cancelled before other handlers act on
     * it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void interact(PlayerInteractEvent e) {
        // Only block clicks count; && binds tighter than ||, so both left and right clicks on a
        // block pass.
        if (e.getClickedBlock() == null || e.getAction() != Action.RIGHT_CLICK_BLOCK
                && e.getAction() != Action.LEFT_CLICK_BLOCK) return;
        DungeonRecord r = service.recordAt(e.getClickedBlock().getLocation());
        if (r == null || r.altar == null || e.getClickedBlock().getX() != r.x() + r.altar.x()
                || e.getClickedBlock().getY() != r.baseY + r.altar.y()
                || e.getClickedBlock().getZ() != r.z() + r.altar.z()) return;
        // A sneaking player who may edit the block gets the normal interaction, so editors can
        // still work on it.
        if (e.getPlayer().isSneaking() && service.canEdit(e.getPlayer(), e.getClickedBlock())) return;
        // The event is cancelled for both hands, but only the main-hand event opens the menu, so
        // one click opens it once.
        e.setCancelled(true);
        if (e.getHand() == EquipmentSlot.OFF_HAND) return;
        open(e.getPlayer(), r.id, 0);
    }

    /**
     * Builds one page of the menu. Entries come from the registered travel provider. If it throws,
     * the error is logged, the provider is dropped and the page shows only the fixed buttons.
     */
    void open(Player player, String id, int requestedPage) {
        if (!near(player, id)) {
            player.sendMessage("§cGehe naeher an den fertigen Ausgangsaltar heran.");
            return;
        }
        DungeonTravelProvider provider = Bukkit.getServicesManager().load(DungeonTravelProvider.class);
        List<DungeonTravelTarget> targets = List.of();
        if (provider != null) try {
            targets = List.copyOf(provider.destinations(player, id));
        } catch (RuntimeException | LinkageError failure) {
            plugin.getLogger().log(Level.WARNING, "Altar-Reiseziele nicht verfuegbar.", failure);
            provider = null;
        }
        // 45 entries fit on a page, with at least one page: 0 targets give 1 page and 46 give 2.
        // The requested page is clamped into that range.
        int pages = Math.max(1, (targets.size() + 44) / 45);
        int page = Numbers.clamp(requestedPage, 0, pages - 1);
        View view = new View(this, player, id, page, provider);
        view.inventory = Bukkit.createInventory(view, 54, "Ausgangsaltar: " + id);
        // Slots 0 to 44 hold entries. The bottom row holds previous (45), entrance (46), leave
        // (47), info (49), refresh (50), close (52) and next (53).
        for (int slot = 0; slot < 45 && page * 45 + slot < targets.size(); slot++) {
            DungeonTravelTarget target = targets.get(page * 45 + slot);
            view.targets.put(slot, target.id());
            view.inventory.setItem(slot, icon(target.icon(), target.name(), target.lore()));
        }
        if (page > 0) view.inventory.setItem(45, icon(Material.ARROW, "Vorherige Seite", List.of()));
        view.inventory.setItem(46, icon(Material.OAK_DOOR, "Zum Dungeon-Eingang",
                List.of("Zum Eingang dieser Anlage reisen.")));
        view.inventory.setItem(47, icon(Material.COMPASS, "Zum Eintrittsort zurueck",
                List.of("Dungeon verlassen und zum vorherigen Ort zurueckkehren.")));
        view.inventory.setItem(49, icon(Material.ENCHANTING_TABLE, "Reiseziel waehlen", List.of(
                "Seite " + (page + 1) + " / " + pages,
                targets.isEmpty() ? "Keine weiteren Reiseziele verfuegbar."
                        : "Home, Knotenpunkte und Stadtzentrum.",
                "Der Altar ist auch vor dem Bosskampf nutzbar.")));
        view.inventory.setItem(50, icon(Material.CLOCK, "Ziele aktualisieren", List.of()));
        view.inventory.setItem(52, icon(Material.BARRIER, "Schliessen", List.of()));
        if (page + 1 < pages) view.inventory.setItem(53, icon(Material.ARROW, "Naechste Seite", List.of()));
        player.openInventory(view.inventory);
    }

    private ItemStack icon(Material material, String name, List<String> lore) {
        // Materials that cannot be items are shown as a barrier.
        if (!material.isItem()) material = Material.BARRIER;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6" + name);
        meta.setLore(lore.stream().map(line -> "§7" + line).toList());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Every click is cancelled while the top inventory is one of this controller's menus, clicks
     * in the bottom inventory included, so no item can be moved in or out.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void click(InventoryClickEvent e) {
        if (!(Views.top(e.getView()).getHolder() instanceof View view) || view.controller != this) return;
        e.setCancelled(true);
        // Only the player the menu was built for can trigger actions.
        if (!(e.getWhoClicked() instanceof Player player) || !view.player.equals(player.getUniqueId())) return;
        int slot = e.getRawSlot();
        // Raw slots 0 to 53 are the 54 slots of the top inventory.
        if (slot < 0 || slot >= 54) return;
        // The action runs on the next tick, after the click event is done. It first checks that
        // the controller is not closed, that the player is online with this very inventory still
        // on top, and that the player is still near the altar.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (closed || !player.isOnline() || Views.top(player.getOpenInventory()) != view.inventory) return;
            if (!near(player, view.dungeon)) {
                player.closeInventory();
                player.sendMessage("§cDer Ausgangsaltar ist nicht mehr in Reichweite.");
                return;
            }
            if (slot == 45 || slot == 53) {
                open(player, view.dungeon, view.page + (slot == 45 ? -1 : 1));
                return;
            }
            if (slot == 50) {
                open(player, view.dungeon, view.page);
                return;
            }
            if (slot == 52) {
                player.closeInventory();
                return;
            }
            if (slot == 46) {
                player.closeInventory();
                service.enter(player, view.dungeon);
                return;
            }
            if (slot == 47) {
                player.closeInventory();
                service.leave(player);
                return;
            }
            String target = view.targets.get(slot);
            if (target == null) return;
            // Travel only goes through the provider the entries came from. If the registered
            // provider has changed since, the page is rebuilt instead.
            if (view.provider != null && view.provider == Bukkit.getServicesManager()
                    .load(DungeonTravelProvider.class)) {
                try {
                    // A false result reopens the same page if the player is still in range. A
                    // thrown error shows its message, or a fallback text, and reopens the page the
                    // same way.
                    if (!view.provider.travel(player, view.dungeon, target) && near(player, view.dungeon))
                        open(player, view.dungeon, view.page);
                } catch (RuntimeException | LinkageError failure) {
                    player.sendMessage("§c" + (failure.getMessage() == null
                            ? "Dieses Reiseziel ist nicht mehr verfuegbar." : failure.getMessage()));
                    if (near(player, view.dungeon)) open(player, view.dungeon, view.page);
                }
            } else {
                player.sendMessage("§eDie Reiseziele haben sich geaendert.");
                open(player, view.dungeon, view.page);
            }
        });
    }

    /**
     * Drags are cancelled in the same way as clicks.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void drag(InventoryDragEvent e) {
        if (Views.top(e.getView()).getHolder() instanceof View view && view.controller == this)
            e.setCancelled(true);
    }

    /**
     * A player who joins inside a dungeon triggers a build if that dungeon's altar is outdated.
     */
    @EventHandler
    public void joined(PlayerJoinEvent e) {
        ensure(service.recordAt(e.getPlayer().getLocation()));
    }

    /**
     * Rebuilds a finished altar, at its stored position, when its centre in the newly loaded chunk
     * no longer holds an enchanting table. The id set is copied because queue calls register,
     * which changes this set.
     */
    @EventHandler
    public void loaded(ChunkLoadEvent e) {
        Set<String> ids = chunks.get(new Anchor(e.getWorld().getUID(), chunkKey(e.getChunk().getX(), e.getChunk().getZ())));
        if (ids == null) return;
        for (String id : List.copyOf(ids)) {
            DungeonRecord r = service.get(id);
            if (r != null && !blocked.contains(id) && r.state == DungeonRecord.State.READY
                    && r.altarVersion == AltarLayout.VERSION && e.getChunk().getBlock(
                    r.x() + r.altar.x() & 15, r.baseY + r.altar.y(), r.z() + r.altar.z() & 15)
                    .getType() != Material.ENCHANTING_TABLE) queue(r, null, true);
        }
    }

    /**
     * Sets closed first so pending click tasks and queue stop. It then cancels the timer, releases
     * the chunk, drops all jobs, closes open menus and unregisters the listeners.
     */
    @Override
    public void close() {
        closed = true;
        stopTask();
        jobs.clear();
        queued.clear();
        blocked.clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            Inventory top = Views.top(p.getOpenInventory());
            if (top != null && top.getHolder() instanceof View v && v.controller == this) p.closeInventory();
        }
        HandlerList.unregisterAll(this);
    }
}
