/*
 * Reserves, builds, protects and completes dungeon areas, and moves players into and out of them.
 * Records come from a DungeonStore and are indexed by world and 16-block chunk column, so block,
 * spawn and movement checks find the covering dungeon with one map lookup. Only one build runs at
 * a time: create or resume reserves or reuses a record, one background thread produces the plan,
 * and a repeating main-thread task hands it to a DungeonBuilder that places blocks within a
 * per-tick budget until the record is READY. A non-null error turns most features off, and state
 * changes are written back through the store.
 */
package org.syvovel.theMob.dungeon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.DungeonRegion;
import org.syvovel.theMob.api.MobDefinition;
import org.syvovel.theMob.api.dungeon.DungeonCompletedEvent;
import org.syvovel.theMob.api.event.TheMobDeathEvent;
import org.syvovel.theMob.compat.Numbers;

/**
 * Registered as a Bukkit listener in its own constructor and unregistered in close, so one
 * instance should exist per plugin enable.
 */
public final class DungeonService implements Listener, AutoCloseable {
    private final TheMob plugin;
    /**
     * Key of the string a player carries in their persistent data container: the encoded place to
     * return to when leaving a dungeon.
     */
    private final NamespacedKey returnKey;
    /**
     * Player UUID to the id of the one dungeon that player may edit; entries are dropped on quit,
     * world change, leaving a dungeon area, or edit off.
     */
    private final Map<UUID, String> editors = new HashMap<>();
    /**
     * World UUID to packed chunk-column key to the records whose area overlaps that column; a
     * large record sits in several lists, and a column can list more than one record.
     */
    private final Map<UUID, Map<Long, List<DungeonRecord>>> chunks = new HashMap<>();
    /**
     * Plan generation runs on this single daemon thread, so the main thread never waits for it,
     * and shutdownNow in close can drop queued work without holding up server stop.
     */
    private final ExecutorService planner = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TheMob-DungeonPlanner");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Draws both the random style when none is given and the seed stored with each new
     * reservation.
     */
    private final Random random = new SecureRandom();

    /**
     * A non-null error disables creation, entry, completion and editing; blocksPerTick and
     * tickNanos are the per-tick budgets passed to DungeonBuilder.tick, filled from dungeon.yml.
     */
    private DungeonStore store; private String error; private int blocksPerTick = 1536; private long tickNanos = 3_000_000L; private boolean enabled = true; private boolean autoEnter = true;
    /**
     * State of the single active build: pending holds the plan future until tick consumes it,
     * builder exists only after that, current is non-null exactly while busy, and cleanup resets
     * all of these together.
     */
    private Future<DungeonPlan> pending; private DungeonBuilder builder; private DungeonRecord current; private UUID requester; private Location waiting; private BukkitTask task; private int ticks;

    private final DungeonAltars altars;
    /**
     * Listeners are registered before the config is read, so events can arrive while chunks is
     * still empty.
     */
    public DungeonService(TheMob plugin) {
        this.plugin = plugin;
        this.returnKey = new NamespacedKey(plugin, "dungeon_return");
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        DungeonProtection protection = new DungeonProtection(this);
        plugin.getServer().getPluginManager().registerEvents(protection, plugin);
        protection.optional(plugin);
        Path data = plugin.getDataFolder().toPath().resolve("dungeons.yml");
        try {
            Path config = plugin.getDataFolder().toPath().resolve("dungeon.yml");
            // The bundled defaults are copied only when the files are missing, so admin edits are
            // never overwritten.
            if (!Files.exists(config)) plugin.saveResource("dungeon.yml", false);
            if (!Files.exists(plugin.getDataFolder().toPath().resolve("battlepass-dungeons.yml"))) plugin.saveResource("battlepass-dungeons.yml", false);
            var yaml = new org.bukkit.configuration.file.YamlConfiguration();
            yaml.load(config.toFile());
            enabled = yaml.getBoolean("enabled", true);
            autoEnter = yaml.getBoolean("auto-enter-creator", true);
            // Out-of-range values are clamped rather than rejected: a configured 20 becomes 64 and
            // 100000 becomes 8192.
            blocksPerTick = Numbers.clamp(yaml.getInt("build.blocks-per-tick", 1536), 64, 8_192);
            double millis = yaml.getDouble("build.milliseconds-per-tick", 3D);
            // Milliseconds become nanoseconds after clamping to 0.5..10: the default 3 ms gives
            // 3,000,000 ns, 0.1 gives 500,000, and NaN or infinity falls back to 3,000,000.
            tickNanos = Double.isFinite(millis) ? (long) (Numbers.clamp(millis, .5D, 10D) * 1_000_000D) : 3_000_000L;
            store = new DungeonStore(data);
            // Every stored record is indexed, whatever its state, so unfinished or failed builds
            // stay protected too.
            for (DungeonRecord record : store.records()) index(record);
            if (!store.records().isEmpty()) store.save();
        } catch (Exception failure) {
            fail("Dungeon-Initialisierung", failure);
            // After a failure the backup file is loaded only to rebuild the index, so reserved
            // areas stay protected; error stays set, so available() remains false and creation
            // stays off.
            try { store = new DungeonStore(data.resolveSibling("dungeons.yml.bak")); for (DungeonRecord r : store.records()) index(r); } catch (Exception ignored) {}
        }
        this.altars = new DungeonAltars(plugin, this);
        // Players who are online at load time, for example after a reload, have the altars of the
        // dungeon they stand in checked right away.
        for (Player player : Bukkit.getOnlinePlayers()) altars.ensure(recordAt(player.getLocation()));
    }

    boolean available() { return error == null; }

    DungeonRecord recordAt(org.bukkit.Location l) {
        return l == null || l.getWorld() == null
                ? null : at(l.getWorld(), l.getBlockX(), l.getBlockZ());
    }

    /**
     * Returns false without writing when the store is missing or the service is disabled, so
     * callers can treat false as "not persisted".
     */
    boolean saveAltarState() {
        if (store == null || error != null) return false;
        try {
            store.save();
            return true;
        } catch (IOException failure) {
            plugin.getLogger().log(Level.SEVERE, "Ausgangsaltar konnte nicht gespeichert werden.", failure);
            return false;
        }
    }

    /**
     * False whenever the service is unavailable, even if the player is close to an altar.
     */
    public boolean atExitAltar(Player player, String id) {
        return available() && altars.near(player, id);
    }

    public void altar(CommandSender sender, String id, boolean here) {
        if (!admin(sender)) { sender.sendMessage("§cNur Admins duerfen Altaere setzen."); return; }
        DungeonRecord r = get(id);
        if (r == null || r.state != DungeonRecord.State.READY) { sender.sendMessage("§cDungeon unbekannt oder nicht fertig."); return; }
        AltarLayout.Pos position = null;
        if (here) {
            if (!(sender instanceof Player p) || !p.getWorld().getUID().equals(r.worldId)) {
                sender.sendMessage("§cStehe im Dungeon, um den Altar hier zu setzen."); return;
            }
            var l = p.getLocation();
            // With here set, the altar position is relative to the dungeon origin and base height:
            // a player at (x+10, baseY+3, z+20) gives Pos(10, 3, 20).
            position = new AltarLayout.Pos(l.getBlockX() - r.x(), l.getBlockY() - r.baseY, l.getBlockZ() - r.z());
        }
        sender.sendMessage(altars.queue(r, position, true)
                ? "§aAusgangsaltar fuer " + r.id + " wird aufgebaut."
                : "§cAltar konnte nicht beauftragt werden: Bau aktiv, Datenfehler oder Platz ausserhalb des Dungeons.");
    }

    public boolean admin(CommandSender sender) { return sender.hasPermission("themob.admin") || sender.hasPermission("themob.dungeon.admin"); }
    public Collection<DungeonRecord> records() { return store == null ? List.of() : store.records(); }
    public DungeonRecord get(String id) { return store == null ? null : store.get(id); }
    public boolean busy() { return current != null; }
    public String status() {
        if (error != null) return "§cNicht verfuegbar: " + error;
        if (current == null) return "§aKein Bau aktiv. " + records().size() + " reservierte Anlagen.";
        // Before the plan arrives builder is null, so the status shows the planning phase instead
        // of a percentage.
        return "§e" + current.id + " / " + current.style.label() + ": " + (builder == null ? "Planung" : builder.progress() + " % gebaut");
    }

    /**
     * Packs two ints into one long, with x in the high 32 bits and z in the low 32; masking z
     * stops a negative value from filling the high bits, so x=1, z=-1 gives 0x00000001_FFFFFFFF.
     */
    private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xffff_ffffL); }
    // Baufeld: 113 Bloecke in X, 133 Bloecke in Z
    private void index(DungeonRecord record) {
        // Adds the record to every chunk column from its origin to its far corner; >> 4 floors
        // negative values, so an origin x of -10 starts in chunk -1, not 0.
        Map<Long, List<DungeonRecord>> map = chunks.computeIfAbsent(record.worldId, ignored -> new HashMap<>());
        for (int z = record.z() >> 4; z <= (record.z() + DungeonPlan.DEPTH - 1) >> 4; z++)
            for (int x = record.x() >> 4; x <= (record.x() + DungeonPlan.WIDTH - 1) >> 4; x++)
                map.computeIfAbsent(key(x, z), ignored -> new ArrayList<>()).add(record);
    }
    private DungeonRecord at(org.bukkit.World world, int x, int z) {
        Map<Long, List<DungeonRecord>> map = chunks.get(world.getUID()); if (map == null) return null;
        // The chunk list only narrows the search; contains still decides on the exact block, since
        // one column can hold the edge of a dungeon that does not reach that block.
        for (DungeonRecord r : map.getOrDefault(key(x >> 4, z >> 4), List.of())) if (r.contains(x, z)) return r;
        return null;
    }
    public boolean protectedBlock(Block b) { return at(b.getWorld(), b.getX(), b.getZ()) != null; }
    public Collection<DungeonRegion> intersecting(UUID world, double minX, double minZ, double maxX, double maxZ) {
        Set<DungeonRecord> result = new LinkedHashSet<>();
        Map<Long, List<DungeonRecord>> map = chunks.get(world);
        if (map == null) return List.of();
        // Coordinates beyond about ±30,000,000 or a box larger than 1,048,576 square blocks
        // (1024×1024, counting 32 blocks of padding) fall back to a scan of every record in the
        // world instead of walking chunk cells.
        if (Math.abs(minX) > 30_000_000D || Math.abs(minZ) > 30_000_000D || Math.abs(maxX) > 30_000_000D || Math.abs(maxZ) > 30_000_000D
                || (maxX - minX + 32D) * (maxZ - minZ + 32D) > 1_048_576D) {
            for (DungeonRecord r : records()) if (r.worldId.equals(world)) result.add(r);
        } else {
            // Floors before shifting so fractional and negative bounds land in the right chunk:
            // minX -0.5 becomes block -1, which is chunk -1.
            for (int cz = (int) Math.floor(minZ) >> 4; cz <= (int) Math.floor(maxZ) >> 4; cz++)
                for (int cx = (int) Math.floor(minX) >> 4; cx <= (int) Math.floor(maxX) >> 4; cx++)
                    result.addAll(map.getOrDefault(key(cx, cz), List.of()));
        }
        // Bounds are compared inclusively on both sides, so a box that only touches a dungeon edge
        // still counts as intersecting; the LinkedHashSet already removed records found in several
        // chunks.
        return result.stream()
                .filter(r -> r.x() <= maxX && r.x() + DungeonPlan.WIDTH >= minX
                        && r.z() <= maxZ && r.z() + DungeonPlan.DEPTH >= minZ)
                .map(this::snapshot).toList();
    }

    /** Legt den Boss fest, dessen Tod den Dungeon abschliesst; Bosse werden selbst platziert. */
    public void setBoss(CommandSender sender, String id, String boss) {
        if (!admin(sender)) { sender.sendMessage("§cNur Admins duerfen Endbosse festlegen."); return; }
        DungeonRecord r = get(id); if (r == null) { sender.sendMessage("§cDungeon unbekannt."); return; }
        // Ids are compared in lower case; "off" clears the boss and is stored as an empty string,
        // which bossDefeated never matches against a definition id.
        boss = boss.toLowerCase(Locale.ROOT);
        MobDefinition definition = plugin.api().definition(boss);
        if (!boss.equals("off") && (definition == null || !definition.boss())) {
            sender.sendMessage("§cBitte eine gueltige TheMob-Boss-ID angeben."); return;
        }
        // The old value is kept so a failed save can restore it and memory and file stay
        // consistent.
        String previous = r.completionBossId; r.completionBossId = boss.equals("off") ? "" : boss;
        try { store.save(); sender.sendMessage("§aEndboss fuer " + r.id + ": " + (r.completionBossId.isEmpty() ? "aus" : r.completionBossId) + ". Boss selbst platzieren."); }
        catch (IOException e) { r.completionBossId = previous; sender.sendMessage("§cEndboss konnte nicht gespeichert werden."); }
    }

    /**
     * NPC-tagged players, spectators, dead or offline players, and anyone outside the dungeon's
     * block area are all excluded.
     */
    private boolean eligible(Player p, DungeonRecord r) {
        return p != null && p.isOnline() && !p.isDead() && p.getGameMode() != org.bukkit.GameMode.SPECTATOR
                && !p.hasMetadata("NPC") && p.getWorld().getUID().equals(r.worldId)
                && r.contains(p.getLocation().getBlockX(), p.getLocation().getBlockZ());
    }

    /** Schliesst einen Lauf ab; nur Teilnehmer, die laut [eligible] im Dungeon sind, zaehlen. */
    public boolean complete(String id, UUID run, Collection<UUID> participants, String boss) {
        DungeonRecord r = get(id);
        // Rejects a run id already in completedRuns, so the same run cannot pay out twice.
        if (r == null || r.state != DungeonRecord.State.READY || run == null
                || participants == null || error != null || r.completedRuns.contains(run)) return false;
        // Null and duplicate UUIDs are removed before lookup, and Bukkit.getPlayer gives null for
        // players who are not online, which eligible then rejects.
        List<Player> players = participants.stream().filter(Objects::nonNull).distinct()
                .map(Bukkit::getPlayer).filter(p -> eligible(p, r)).toList();
        if (players.isEmpty()) return false;
        LinkedHashSet<UUID> previous = new LinkedHashSet<>(r.completedRuns);
        r.completedRuns.add(run);
        while (r.completedRuns.size() > 256) r.completedRuns.remove(r.completedRuns.iterator().next());
        try { store.save(); } catch (IOException failure) {
            // On a failed save the run list is restored from the copy and the service is marked as
            // failed, so no event fires for a completion that was not stored.
            r.completedRuns.clear(); r.completedRuns.addAll(previous);
            fail("Dungeon-Abschluss", failure); return false;
        }
        Bukkit.getPluginManager().callEvent(new DungeonCompletedEvent(snapshot(r), run, players,
                boss, r.style.label(), r.worldName, r.levels));
        players.forEach(player -> player.sendMessage("§6Dungeon " + r.id + " bezwungen!"));
        return true;
    }

    @EventHandler(priority = EventPriority.MONITOR) public void bossDefeated(TheMobDeathEvent e) {
        // Only bosses count: minions, kills without a killing player, and NPC-tagged entities are
        // ignored.
        if (!e.getMob().boss() || e.getMob().minion() || e.getKiller() == null || e.getEntity().hasMetadata("NPC")) return;
        Location l = e.getEntity().getLocation(); DungeonRecord r = at(l.getWorld(), l.getBlockX(), l.getBlockZ());
        if (r == null || !r.completionBossId.equals(e.getMob().definitionId()) || !eligible(e.getKiller(), r)) return;
        // The dead mob's entity id serves as the run id, so each boss entity can complete its
        // dungeon at most once; every player in the world is offered as a participant, and
        // complete keeps only the eligible ones.
        complete(r.id, e.getMob().entityId(), e.getEntity().getWorld().getPlayers().stream()
                .map(org.bukkit.OfflinePlayer::getUniqueId).toList(), r.completionBossId);
    }

    private DungeonRegion snapshot(DungeonRecord record) {
        // The far corner is origin plus WIDTH and DEPTH, and the region is reported usable only
        // while the service has no error and the record is READY.
        return new DungeonRegion(record.id, record.worldId, record.x(), record.z(),
                record.x() + DungeonPlan.WIDTH, record.z() + DungeonPlan.DEPTH,
                error == null && record.state == DungeonRecord.State.READY);
    }

    public Collection<DungeonRegion> regions() { return records().stream().map(this::snapshot).toList(); }

    public Optional<DungeonRegion> regionAt(Location location) {
        // Non-finite coordinates are rejected before getBlockX floors them to ints.
        if (location == null || location.getWorld() == null || !Double.isFinite(location.getX()) || !Double.isFinite(location.getZ())) return Optional.empty();
        return Optional.ofNullable(at(location.getWorld(), location.getBlockX(), location.getBlockZ())).map(this::snapshot);
    }
    public boolean canEdit(Player p, Block b) {
        if (error != null || !admin(p)) return false;
        DungeonRecord r = at(b.getWorld(), b.getX(), b.getZ());
        // Editing needs an admin who has switched edit mode on for exactly this dungeon, and is
        // refused while it is being planned or built.
        return r != null && r.state != DungeonRecord.State.BUILDING && r.state != DungeonRecord.State.PLANNING
                && r.id.equals(editors.get(p.getUniqueId()));
    }

    public void create(CommandSender sender, DungeonStyle style) {
        if (!admin(sender)) { sender.sendMessage("§cNur Admins duerfen Dungeons erzeugen."); return; }
        if (!(sender instanceof Player player)) { sender.sendMessage("§cDungeon am gewuenschten Bauort als Spieler erzeugen."); return; }
        if (error != null || store == null || !enabled) { sender.sendMessage("§cDungeon-Erzeugung nicht verfuegbar. " + (error == null ? "Siehe dungeon.yml." : error)); return; }
        if (busy()) { sender.sendMessage("§eEs wird bereits ein Dungeon gebaut. /mob dungeon status"); return; }
        // A null style means any style, picked uniformly from all DungeonStyle values.
        if (style == null) style = DungeonStyle.values()[random.nextInt(DungeonStyle.values().length)];
        org.bukkit.World world = player.getWorld();
        // The origin is placed so the creator stands 56 blocks from the west edge and 123 blocks
        // from the north edge, so most of the area lies to the north of the player.
        int x = player.getLocation().getBlockX() - 56;
        int z = player.getLocation().getBlockZ() - 123;
        // Standard overlap test of two boxes with exclusive far edges; dungeons that only share an
        // edge are allowed side by side.
        for (DungeonRecord r : records()) if (r.worldId.equals(world.getUID()) && x < r.x() + DungeonPlan.WIDTH && x + DungeonPlan.WIDTH > r.x() && z < r.z() + DungeonPlan.DEPTH && z + DungeonPlan.DEPTH > r.z()) {
            sender.sendMessage("§cBaufeld ueberschneidet den geschuetzten Dungeon " + r.id + "."); return;
        }
        // Both opposite corners must lie inside the world border, and the long casts keep Math.abs
        // safe at Integer.MIN_VALUE.
        if (Math.abs((long) x) > 29_999_000L || Math.abs((long) z) > 29_999_000L || !world.getWorldBorder().isInside(new org.bukkit.Location(world, x, player.getLocation().getY(), z)) || !world.getWorldBorder().isInside(new org.bukkit.Location(world, x + DungeonPlan.WIDTH, player.getLocation().getY(), z + DungeonPlan.DEPTH))) {
            sender.sendMessage("§cDungeon passt nicht in die Weltgrenze."); return;
        }
        // Other plugins can veto the build through this event, and it uses the id "pending"
        // because no record is reserved yet.
        var preCreate = new org.syvovel.theMob.api.event.TheMobDungeonPreCreateEvent(player, new DungeonRegion("pending", world.getUID(), x, z, x + DungeonPlan.WIDTH, z + DungeonPlan.DEPTH, false), style.label());
        Bukkit.getPluginManager().callEvent(preCreate);
        if (preCreate.isCancelled()) { sender.sendMessage("§cDungeonbau durch eine Schutz-/API-Pruefung abgelehnt."); return; }
        try {
            // The waiting spot is checked before reserving, so an unsafe spot aborts with nothing
            // written to the store.
            Location safe = safeOutside(world, x, z);
            // baseY is the creator's block Y minus 9, which enter later adds back to land players
            // at the same height.
            current = store.reserve(style, random.nextLong(), world, x, player.getLocation().getBlockY() - 9, z);
            // Indexed at once, so protection, spawn blocking and movement guards cover the area
            // while the plan is still being generated.
            index(current); waiting = safe; requester = player.getUniqueId();
            DungeonStyle selected = style; long seed = current.seed;
            // Only the style and seed are handed to the planner thread; the world and the record
            // stay on the main thread.
            pending = planner.submit(() -> DungeonPlanner.generate(selected, seed));
            task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
            sender.sendMessage("§6[TheMob] " + current.id + ": " + style.label() + " wird nach Norden gebaut.");
            sender.sendMessage("§eBaufeld: X " + x + ".." + (x + 112) + ", Z " + z + ".." + (z + 132) + ". Vorhandene Bloecke werden ohne Drops ersetzt.");
            sender.sendMessage("§7Mindestens 500 Bloecke Wegenetz. /mob dungeon status | Abbrechen: /mob dungeon cancel");
        } catch (Exception failure) { if (current != null) { current.state = DungeonRecord.State.FAILED; persist(); } cleanup(); sender.sendMessage("§cDungeon konnte nicht gestartet werden: " + failure.getMessage()); plugin.getLogger().log(Level.SEVERE, "Dungeon start failed", failure); }
    }

    private Location safeOutside(org.bukkit.World world, int x, int z) throws IOException {
        // The waiting spot is centred on the width and five blocks past the far Z edge, outside
        // the building area.
        int sx = x + 56, sz = z + DungeonPlan.DEPTH + 5;
        if (at(world, sx, sz) != null) throw new IOException("Wartebereich liegt in einem anderen Dungeon.");
        if (!world.getWorldBorder().isInside(new org.bukkit.Location(world, sx, 64, sz))) throw new IOException("Kein Wartebereich innerhalb der Weltgrenze.");
        int y = world.getHighestBlockYAt(sx, sz, org.bukkit.HeightMap.MOTION_BLOCKING_NO_LEAVES) + 1;
        // Needs room for the floor block below and two free blocks above within the world's height
        // limits.
        if (y <= world.getMinHeight() + 1 || y + 2 >= world.getMaxHeight()) throw new IOException("Kein sicherer Boden im Wartebereich.");
        var ground = world.getBlockAt(sx, y - 1, sz).getType();
        if (!ground.isSolid() || java.util.Set.of(org.bukkit.Material.MAGMA_BLOCK, org.bukkit.Material.CACTUS, org.bukkit.Material.CAMPFIRE, org.bukkit.Material.SOUL_CAMPFIRE).contains(ground) || !world.getBlockAt(sx, y, sz).isPassable() || !world.getBlockAt(sx, y + 1, sz).isPassable())
            throw new IOException("Wartebereich unsicher; bitte einen anderen Bauort waehlen.");
        // Centred on the block and facing yaw 180, which in Minecraft looks north, toward the
        // dungeon.
        return new Location(world, sx + .5, y, sz + .5, 180, 0);
    }

    private void tick() {
        try {
            if (builder == null) {
                // Keeps polling each tick until the planner is done; get then returns at once, or
                // throws if generation failed, which lands in the catch below.
                if (!pending.isDone()) return;
                DungeonPlan plan = pending.get(); pending = null;
                org.bukkit.World world = Bukkit.getWorld(current.worldId); if (world == null) throw new IOException("Bauwelt nicht geladen");
                // The plan is applied to the record before the builder starts, and the BUILDING
                // state is saved so a restart sees an unfinished build.
                current.apply(plan); builder = new DungeonBuilder(plugin, world, current, plan, waiting); current.state = DungeonRecord.State.BUILDING;
                store.save(); for (Player player : world.getPlayers()) {
                    if (current.contains(player.getLocation().getBlockX(), player.getLocation().getBlockZ())) {
                        // Every player standing inside the area is moved out before any block is
                        // placed, and a refused teleport stops the whole build.
                        if (!player.teleport(waiting)) throw new IOException("Spieler konnte nicht aus dem Baufeld versetzt werden");
                        // The return key points to the waiting spot, so leave and respawn bring
                        // evacuated players back outside. It is set after the teleport, whose exit
                        // handler drops the return point.
                        player.getPersistentDataContainer().set(returnKey, PersistentDataType.STRING, encode(waiting));
                        player.sendMessage("§eDungeon-Bau: Du wartest ausserhalb des Baufelds.");
                    }
                }
            }
            // Places up to blocksPerTick blocks, limited by tickNanos, and returns true once the
            // whole plan is placed.
            if (builder.tick(blocksPerTick, tickNanos)) {
                // READY, the altar layout version and the save come before altar registration and
                // cleanup, so the finished state is stored even if a later step fails.
                current.state = DungeonRecord.State.READY; current.altarVersion = AltarLayout.VERSION; store.save(); altars.register(current);
                DungeonRecord r = current; Player player = requester == null ? null : Bukkit.getPlayer(requester);
                plugin.getLogger().info("Dungeon " + r.id + " fertig: " + r.style.label() + ", " + r.levels + " Ebenen, " + r.pathLength + " Bloecke Wegenetz.");
                // Runs before the messages and auto-entry, so the build slot is free and the
                // guards for the active build no longer apply when the creator is moved in.
                cleanup();
                if (player != null) { player.sendMessage("§aDungeon " + r.id + " fertig: " + r.levels + " Ebenen, " + r.pathLength + " Bloecke Wegenetz."); player.sendMessage("§eGruppe: /mob dungeon enter " + r.id + " | Baumodus: /mob dungeon edit " + r.id); if (autoEnter) enter(player, r.id); }
            } else if (++ticks % 200 == 0 && requester != null) { Player p = Bukkit.getPlayer(requester); if (p != null) p.sendMessage("§7[TheMob] " + status()); }
        } catch (Exception failure) {
            // Any failure marks the record FAILED but keeps it indexed, so the half-built area
            // stays protected and can be resumed later.
            if (current != null) { current.state = DungeonRecord.State.FAILED; persist(); }
            Player p = requester == null ? null : Bukkit.getPlayer(requester);
            if (p != null) p.sendMessage("§cDungeon-Bau abgebrochen: " + failure.getMessage());
            cleanup(); plugin.getLogger().log(Level.SEVERE, "Dungeon-Bau fehlgeschlagen; Teilbau bleibt geschuetzt.", failure);
        }
    }

    public void edit(Player player, String id) {
        if (!admin(player)) { player.sendMessage("§cNur Admins duerfen den Baumodus verwenden."); return; }
        if (id.equalsIgnoreCase("off")) { editors.remove(player.getUniqueId()); player.sendMessage("§aDungeon-Baumodus aus."); return; }
        // Dungeons in any other state, including failed or cancelled ones, can be edited by hand.
        DungeonRecord r = get(id); if (r == null || r.state == DungeonRecord.State.BUILDING || r.state == DungeonRecord.State.PLANNING) { player.sendMessage("§cDungeon unbekannt oder Bau aktiv."); return; }
        editors.put(player.getUniqueId(), r.id); player.sendMessage("§eBaumodus fuer " + r.id + " aktiv. Beenden: /mob dungeon edit off");
    }

    public void cancel(CommandSender sender) {
        if (!admin(sender)) { sender.sendMessage("§cNur Admins duerfen einen Bau abbrechen."); return; }
        if (current == null) { sender.sendMessage("§eKein Bau aktiv."); return; }
        // The state is saved before cleanup, which clears current; the record stays indexed and
        // can be resumed later.
        String id = current.id; current.state = DungeonRecord.State.CANCELLED; persist(); cleanup();
        sender.sendMessage("§eBau " + id + " abgebrochen. Teilbau bleibt geschuetzt; Baumodus: /mob dungeon edit " + id);
    }

    public void resume(CommandSender sender, String id) {
        if (!admin(sender)) { sender.sendMessage("§cNur Admins duerfen Dungeons weiterbauen."); return; }
        // Any state but READY can be resumed, as long as no other build holds the slot.
        DungeonRecord r = get(id); if (error != null || !enabled || busy() || r == null || r.state == DungeonRecord.State.READY) { sender.sendMessage("§cNur unterbrochene/abgebrochene Bauten koennen ohne anderen aktiven Bau fortgesetzt werden."); return; }
        org.bukkit.World world = Bukkit.getWorld(r.worldId);
        if (world == null) { sender.sendMessage("§cBauwelt derzeit nicht geladen."); return; }
        var preResume = new org.syvovel.theMob.api.event.TheMobDungeonPreCreateEvent(sender, new DungeonRegion(r.id, world.getUID(), r.x(), r.z(), r.x() + DungeonPlan.WIDTH, r.z() + DungeonPlan.DEPTH, false), r.style.label());
        Bukkit.getPluginManager().callEvent(preResume);
        if (preResume.isCancelled()) { sender.sendMessage("§cWeiterbau durch eine Schutz-/API-Pruefung abgelehnt."); return; }
        // The stored style and seed are passed to the planner again, and the PLANNING state is
        // saved before the plan is requested. If safeOutside throws, current is still null, so the
        // catch leaves the record's state untouched.
        try { waiting = safeOutside(world, r.x(), r.z()); current = r; requester = sender instanceof Player p ? p.getUniqueId() : null; r.state = DungeonRecord.State.PLANNING; store.save(); pending = planner.submit(() -> DungeonPlanner.generate(r.style, r.seed)); task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L); sender.sendMessage("§e" + r.id + " wird aus demselben Bauplan neu aufgebaut. Der Teilbau wird ersetzt."); }
        catch (Exception failure) { if (current != null) { current.state = DungeonRecord.State.FAILED; persist(); } cleanup(); sender.sendMessage("§cWeiterbau nicht moeglich: " + failure.getMessage()); }
    }

    public void enter(Player player, String id) {
        if (!player.hasPermission("themob.dungeon.enter") && !admin(player)) { player.sendMessage("§cKeine Dungeon-Zutrittsrechte."); return; }
        DungeonRecord r = get(id); if (r == null || r.state != DungeonRecord.State.READY || error != null) { player.sendMessage("§cDungeon nicht fertig oder unbekannt."); return; }
        org.bukkit.World world = Bukkit.getWorld(r.worldId); if (world == null) { player.sendMessage("§cDungeon-Welt derzeit nicht geladen."); return; }
        // A return point is stored only when the player enters from outside any dungeon, so moving
        // between dungeons keeps the original way back.
        boolean remember = at(player.getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockZ()) == null;
        if (remember) player.getPersistentDataContainer().set(returnKey, PersistentDataType.STRING, encode(player.getLocation()));
        // Lands at origin + (56.5, 9, 123.5), which is the block centre where the creator stood
        // when the build started.
        if (!player.teleport(new Location(world, r.x() + 56.5, r.baseY + 9, r.z() + 123.5, 180, 0))) {
            // A refused teleport removes the return point just set, so a failed entry leaves no
            // stale data.
            if (remember) player.getPersistentDataContainer().remove(returnKey); player.sendMessage("§cTeleport wurde blockiert."); return;
        }
        player.sendMessage("§a" + r.id + " | Verlassen: /mob dungeon leave");
        altars.ensure(r);
    }

    public void leave(Player player) {
        Location back = returnLocation(player);
        if (back == null || !player.teleport(back)) { player.sendMessage("§cRueckkehr derzeit blockiert."); return; }
        // The return point and edit mode are cleared only after the teleport succeeded.
        player.getPersistentDataContainer().remove(returnKey); editors.remove(player.getUniqueId());
    }

    /**
     * Stored as world UUID;x;y;z;yaw;pitch, which returnLocation splits on semicolons.
     */
    private String encode(Location l) { return l.getWorld().getUID() + ";" + l.getX() + ";" + l.getY() + ";" + l.getZ() + ";" + l.getYaw() + ";" + l.getPitch(); }
    private Location returnLocation(Player p) {
        String raw = p.getPersistentDataContainer().get(returnKey, PersistentDataType.STRING);
        // A malformed entry throws inside the try and falls through to the fallback below, as does
        // a saved point that is now inside a dungeon or in an unloaded world.
        if (raw != null) try {
            String[] v = raw.split(";"); org.bukkit.World world = Bukkit.getWorld(UUID.fromString(v[0]));
            double x=Double.parseDouble(v[1]),y=Double.parseDouble(v[2]),z=Double.parseDouble(v[3]);
            if (world != null && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                    && at(world, (int) Math.floor(x), (int) Math.floor(z)) == null)
                return new Location(world, x, y, z, Float.parseFloat(v[4]), Float.parseFloat(v[5]));
        } catch (RuntimeException ignored) {}
        // Fallback: the safe waiting spot of the dungeon the player stands in, or null when the
        // player is not in one or that spot is unsafe.
        DungeonRecord r=at(p.getWorld(),p.getLocation().getBlockX(),p.getLocation().getBlockZ()); if(r!=null)try{return safeOutside(p.getWorld(),r.x(),r.z());}catch(IOException ignored){} return null;
    }
    /**
     * Targets inside a dungeon being planned or built are blocked; for the active build, movement
     * is redirected to the waiting spot, and other unfinished dungeons simply cancel the event.
     */
    private void guardMove(PlayerMoveEvent e) { if (e.getTo()==null) return; DungeonRecord r=at(e.getTo().getWorld(),e.getTo().getBlockX(),e.getTo().getBlockZ()); if(r!=null&&(r.state==DungeonRecord.State.PLANNING||r.state==DungeonRecord.State.BUILDING)) if(waiting!=null&&current==r) e.setTo(waiting); else e.setCancelled(true); }
    /**
     * Moves within the same block column, such as turning the head or jumping, skip the lookup.
     */
    @EventHandler(ignoreCancelled = true) public void move(PlayerMoveEvent e) { if (e.getTo() != null && e.getFrom().getBlockX() == e.getTo().getBlockX() && e.getFrom().getBlockZ() == e.getTo().getBlockZ()) return; guardMove(e); }
    @EventHandler(ignoreCancelled = true) public void teleport(PlayerTeleportEvent e) { guardMove(e); }
    /**
     * Edit mode is not kept across sessions.
     */
    @EventHandler public void quit(PlayerQuitEvent e) { editors.remove(e.getPlayer().getUniqueId()); }
    /**
     * Arriving in another world outside any dungeon means the stored return point no longer
     * applies.
     */
    @EventHandler public void changed(PlayerChangedWorldEvent e) { editors.remove(e.getPlayer().getUniqueId()); if(at(e.getPlayer().getWorld(),e.getPlayer().getLocation().getBlockX(),e.getPlayer().getLocation().getBlockZ())==null)e.getPlayer().getPersistentDataContainer().remove(returnKey); }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void exited(PlayerMoveEvent e) { forgetReturnOnExit(e); }
    /**
     * MONITOR with ignoreCancelled sees only moves and teleports that will actually happen, after
     * guardMove may have changed the target.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void exitedTeleport(PlayerTeleportEvent e) { forgetReturnOnExit(e); }
    private void forgetReturnOnExit(PlayerMoveEvent e) {
        if (e.getTo() == null) return;
        // Same block column in the same world cannot cross a dungeon edge, so nothing is done.
        if (e.getFrom().getBlockX() == e.getTo().getBlockX()
                && e.getFrom().getBlockZ() == e.getTo().getBlockZ()
                && e.getFrom().getWorld().equals(e.getTo().getWorld())) return;
        // Only a crossing from inside a dungeon to outside clears edit mode and the return point;
        // moving between two dungeons keeps them.
        if (at(e.getFrom().getWorld(), e.getFrom().getBlockX(), e.getFrom().getBlockZ()) != null
                && at(e.getTo().getWorld(), e.getTo().getBlockX(), e.getTo().getBlockZ()) == null) {
            editors.remove(e.getPlayer().getUniqueId());
            e.getPlayer().getPersistentDataContainer().remove(returnKey);
        }
    }
    @EventHandler(priority = EventPriority.HIGH)
    public void respawn(org.bukkit.event.player.PlayerRespawnEvent e) {
        DungeonRecord r = at(e.getRespawnLocation().getWorld(), e.getRespawnLocation().getBlockX(), e.getRespawnLocation().getBlockZ());
        // Respawns in READY dungeons are left alone; only unfinished ones send the player back to
        // the stored return point or waiting spot.
        if (r == null || r.state == DungeonRecord.State.READY) return;
        Location back = returnLocation(e.getPlayer());
        if (back != null) e.setRespawnLocation(back);
    }
    @EventHandler(ignoreCancelled = true) public void natural(CreatureSpawnEvent e) {
        Location l=e.getLocation(); if(at(l.getWorld(),l.getBlockX(),l.getBlockZ())==null)return;
        // Only natural and event-driven spawn reasons are cancelled; all other reasons, such as
        // plugin or spawner spawns, still work inside dungeons.
        switch(e.getSpawnReason()){case NATURAL,CHUNK_GEN,REINFORCEMENTS,VILLAGE_DEFENSE,VILLAGE_INVASION,PATROL,RAID->e.setCancelled(true);default->{}}
    }
    /**
     * A failed save goes through fail, so it disables the service instead of being ignored.
     */
    private void persist() { try { store.save(); } catch (IOException e) { fail("Dungeon-Speicherung", e); } }
    /**
     * Stores the exception message as the error text shown in status and to players.
     */
    private void fail(String where, Exception e) { error = e.getMessage(); plugin.getLogger().log(Level.SEVERE, where + ": " + error, e); }
    /**
     * Cancels the plan future with interrupt, closes the builder, stops the repeating task and
     * clears all build fields, which frees the slot that busy() reports.
     */
    private void cleanup() { if (pending != null) { pending.cancel(true); pending = null; } if (builder != null) { builder.close(); builder = null; } if (task != null) { task.cancel(); task = null; } current = null; requester = null; waiting=null; ticks = 0; }
    /**
     * An active build is marked INTERRUPTED and saved before cleanup clears current, so resume can
     * restart it after the next start.
     */
    @Override public void close() { altars.close(); if (current != null) { current.state = DungeonRecord.State.INTERRUPTED; persist(); } cleanup(); planner.shutdownNow(); editors.clear(); HandlerList.unregisterAll(this); }
}
