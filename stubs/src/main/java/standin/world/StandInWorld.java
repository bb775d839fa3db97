// Stand-in implementation of org.bukkit.World: a flat in-memory world (grass at y=64) with chunks, blocks, entities and spawners.
package standin.world;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;
import standin.block.StandInBlock;
import standin.block.StandInBlockData;
import standin.block.StandInTile;
import standin.entity.StandInEntities;
import standin.entity.StandInEntity;
import standin.entity.StandInItem;
import standin.entity.StandInPlayer;

public class StandInWorld implements World {
    public static final int MIN_HEIGHT = -64, MAX_HEIGHT = 320, GROUND = 64;
    private static final BlockData GRASS = StandInBlockData.of(Material.GRASS_BLOCK), DIRT = StandInBlockData.of(Material.DIRT),
            STONE = StandInBlockData.of(Material.STONE), AIR = StandInBlockData.of(Material.AIR), VOID = StandInBlockData.of(Material.VOID_AIR);

    private record Pos(int x, int y, int z) { }

    private final String name;
    private final UUID uid;
    private final Map<Long, StandInChunk> chunks = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>(), generated = new HashSet<>();
    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Map<Pos, StandInTile> tiles = new HashMap<>();
    private final Set<Pos> spawners = new LinkedHashSet<>();
    private final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    private final Map<Long, List<StandInEntity>> stored = new HashMap<>();
    private final Border border = new Border();
    private Location spawn;
    private long time, ticks;

    public StandInWorld(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8));
        this.spawn = new Location(this, 0.5, GROUND + 1, 0.5);
    }

    /** One tick: entities age, effects run down; every 200 ticks each spawner near a player spawns once. */
    public void tick() {
        ticks++;
        time = (time + 1) % 24000;
        for (StandInEntity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) e.tick();
        if (ticks % 200 == 0) for (Pos p : new ArrayList<>(spawners)) spawnerCycle(p);
    }

    private void spawnerCycle(Pos p) {
        if (!isChunkLoaded(p.x >> 4, p.z >> 4) || dataAt(p.x, p.y, p.z).getMaterial() != Material.SPAWNER) return;
        StandInTile tile = tile(p.x, p.y, p.z);
        Location center = new Location(this, p.x + 0.5, p.y + 0.5, p.z + 0.5);
        boolean near = false;
        for (Player pl : getPlayers())
            if (!pl.isDead() && pl.getGameMode() != GameMode.SPECTATOR && pl.getLocation().distanceSquared(center) <= (double) tile.requiredPlayerRange * tile.requiredPlayerRange) near = true;
        if (!near || tile.spawnedType == null) return;
        int nearby = 0;
        for (Entity e : getNearbyEntities(center, tile.spawnRange * 2 + 1, 4, tile.spawnRange * 2 + 1)) if (e.getType() == tile.spawnedType) nearby++;
        if (nearby >= tile.maxNearbyEntities) return;
        // Each 200-tick cycle spawns at most one entity, always at the fixed spot one block east
        // of the spawner. This differs from Minecraft's spawners, which wait a random delay
        // between their minimum and maximum and place up to their spawn count at random spots
        // within their spawn range.
        StandInEntity entity = StandInEntities.create(this, new Location(this, p.x + 1.5, p.y, p.z + 0.5), tile.spawnedType);
        SpawnerSpawnEvent event = new SpawnerSpawnEvent(entity, (CreatureSpawner) getBlockAt(p.x, p.y, p.z).getState());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) { entity.remove(); return; }
        addEntity(entity, CreatureSpawnEvent.SpawnReason.SPAWNER);
    }

    /** Adds a created entity: CreatureSpawnEvent (living, not players) or ItemSpawnEvent first; false when cancelled. */
    public boolean addEntity(StandInEntity entity, CreatureSpawnEvent.SpawnReason reason) {
        Location at = entity.getLocation();
        getChunkAt(at.getBlockX() >> 4, at.getBlockZ() >> 4);
        if (!(entity instanceof Player)) {
            org.bukkit.event.Cancellable event = entity instanceof LivingEntity living
                    ? new CreatureSpawnEvent(living, reason == null ? CreatureSpawnEvent.SpawnReason.CUSTOM : reason)
                    : entity instanceof Item item ? new ItemSpawnEvent(item) : null;
            if (event != null) {
                Bukkit.getPluginManager().callEvent((org.bukkit.event.Event) event);
                if (event.isCancelled()) { entity.remove(); return false; }
            }
        }
        entities.put(entity.getUniqueId(), entity);
        entity.markSpawned();
        return true;
    }

    /** Drops the entity from this world's lists (removal or a change of world). */
    public void forget(StandInEntity entity) {
        entities.remove(entity.getUniqueId());
        for (List<StandInEntity> list : stored.values()) list.remove(entity);
    }

    /** Takes in an already spawned entity arriving from another world. */
    public void adopt(StandInEntity entity) { entities.put(entity.getUniqueId(), entity); }

    List<Entity> entitiesIn(int cx, int cz) {
        List<Entity> out = new ArrayList<>();
        for (StandInEntity e : entities.values()) {
            Location l = e.getLocation();
            if (l.getBlockX() >> 4 == cx && l.getBlockZ() >> 4 == cz) out.add(e);
        }
        return out;
    }

    private static long key(int cx, int cz) { return (long) cx & 0xffffffffL | ((long) cz & 0xffffffffL) << 32; }

    // ---- blocks ----
    /** The block data at a position (terrain unless changed). */
    public BlockData dataAt(int x, int y, int z) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return VOID;
        BlockData set = blocks.get(new Pos(x, y, z));
        if (set != null) return set;
        return y == GROUND ? GRASS : y > GROUND ? AIR : y >= GROUND - 4 ? DIRT : STONE;
    }

    /** Sets the block data at a position; tile data (spawner, container) is dropped when the material changes. */
    public void setDataAt(int x, int y, int z, BlockData data) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return;
        getChunkAt(x >> 4, z >> 4);
        Pos p = new Pos(x, y, z);
        if (dataAt(x, y, z).getMaterial() != data.getMaterial()) tiles.remove(p);
        blocks.put(p, data.clone());
        if (data.getMaterial() == Material.SPAWNER) spawners.add(p); else spawners.remove(p);
    }

    /** The tile data (persistent data, spawner settings, inventory) of the block at a position. */
    public StandInTile tile(int x, int y, int z) { return tiles.computeIfAbsent(new Pos(x, y, z), p -> new StandInTile()); }

    @Override public Block getBlockAt(int x, int y, int z) { getChunkAt(x >> 4, z >> 4); return new StandInBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public int getHighestBlockYAt(int x, int z) { return getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING); }
    @Override public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    @Override public int getHighestBlockYAt(int x, int z, HeightMap map) {
        getChunkAt(x >> 4, z >> 4);
        for (int y = MAX_HEIGHT - 1; y >= MIN_HEIGHT; y--) {
            Material m = dataAt(x, y, z).getMaterial();
            boolean counts = switch (map) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> !m.isAir();
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> m.isSolid();
                case MOTION_BLOCKING -> m.isSolid() || m == Material.WATER || m == Material.LAVA;
                case MOTION_BLOCKING_NO_LEAVES -> (m.isSolid() || m == Material.WATER || m == Material.LAVA) && !m.name().endsWith("_LEAVES");
            };
            if (counts) return y;
        }
        return MIN_HEIGHT - 1;
    }
    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
    @Override public Block getHighestBlockAt(Location l) { return getHighestBlockAt(l.getBlockX(), l.getBlockZ()); }

    // ---- chunks ----
    @Override public Chunk getChunkAt(int x, int z) {
        long k = key(x, z);
        StandInChunk chunk = chunks.computeIfAbsent(k, kk -> new StandInChunk(this, x, z));
        if (loaded.add(k)) {
            boolean fresh = generated.add(k);
            Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(chunk, fresh));
            List<StandInEntity> back = stored.remove(k);
            if (back != null) for (StandInEntity e : back) entities.put(e.getUniqueId(), e);
            Bukkit.getPluginManager().callEvent(new EntitiesLoadEvent(chunk, back == null ? List.of() : new ArrayList<>(back)));
        }
        return chunk;
    }
    @Override public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    @Override public boolean isChunkLoaded(int x, int z) { return loaded.contains(key(x, z)); }

    // ---- entities ----
    @Override public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity entity = StandInEntities.create(this, location, type);
        addEntity(entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
        return entity;
    }
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T entity = clazz.cast(StandInEntities.create(this, location, StandInEntities.typeOf(clazz)));
        if (function != null) function.accept(entity);
        addEntity((StandInEntity) entity, CreatureSpawnEvent.SpawnReason.CUSTOM);
        return entity;
    }
    public Item dropItem(Location location, ItemStack item) {
        StandInItem drop = (StandInItem) StandInEntities.create(this, location, EntityType.ITEM);
        drop.setItemStack(item);
        addEntity(drop, null);
        return drop;
    }
    public Item dropItemNaturally(Location location, ItemStack item) {
        java.util.concurrent.ThreadLocalRandom r = java.util.concurrent.ThreadLocalRandom.current();
        return dropItem(location.clone().add(r.nextDouble(-0.25, 0.25), 0, r.nextDouble(-0.25, 0.25)), item);
    }
    @Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    @Override public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (StandInEntity e : entities.values()) if (e instanceof LivingEntity l) out.add(l);
        return out;
    }
    @Override public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (StandInEntity e : entities.values()) if (e instanceof StandInPlayer p && p.isOnline()) out.add(p);
        return out;
    }
    @Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) { return getNearbyEntities(l, x, y, z, null); }
    public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (StandInEntity e : new ArrayList<>(entities.values())) {
            Location p = e.getLocation();
            double half = e.getWidth() / 2;
            if (Math.abs(p.getX() - l.getX()) <= x + half && Math.abs(p.getZ() - l.getZ()) <= z + half
                    && p.getY() <= l.getY() + y && p.getY() + e.getHeight() >= l.getY() - y && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    // ---- effects ----
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { }
    /**
     * Like playSound, which is empty, this sends nothing to any player, unlike Bukkit, which shows
     * the particles to nearby players. The only part of Bukkit's behaviour kept is the rejection
     * of a particle that needs data when none is given.
     */
    @Override public void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra) {
        if (particle.getDataType() != Void.class) throw new IllegalArgumentException("data (null) should be " + particle.getDataType());
    }

    // ---- world ----
    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    public Location getSpawnLocation() { return spawn.clone(); }
    @Override public int getMinHeight() { return MIN_HEIGHT; }
    @Override public int getMaxHeight() { return MAX_HEIGHT; }
    @Override public WorldBorder getWorldBorder() { return border; }
    @Override public String toString() { return "StandInWorld{name=" + name + "}"; }

    private final class Border implements WorldBorder {
        private double cx, cz, size = 5.9999968E7;
        @Override public boolean isInside(Location l) {
            double r = size / 2;
            return l.getWorld() == StandInWorld.this && l.getX() >= cx - r && l.getX() < cx + r && l.getZ() >= cz - r && l.getZ() < cz + r;
        }
    }
}
