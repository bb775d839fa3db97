// Stand-in implementation of org.bukkit.block.BlockState (a snapshot written back by update()), with spawner and container kinds.
package standin.block;

import java.util.List;
import java.util.Set;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import standin.inventory.StandInInventory;
import standin.world.StandInWorld;

public class StandInBlockState implements org.bukkit.block.BlockState {
    protected final StandInBlock block;
    protected final StandInWorld world;
    protected final Material placedType;
    protected BlockData data;

    StandInBlockState(StandInBlock block) {
        this.block = block;
        this.world = (StandInWorld) block.getWorld();
        this.data = block.getBlockData();
        this.placedType = data.getMaterial();
    }

    @Override public Block getBlock() { return block; }
    @Override public Material getType() { return data.getMaterial(); }
    @Override public void setType(Material type) { if (type != data.getMaterial()) data = StandInBlockData.of(type); }
    @Override public BlockData getBlockData() { return data.clone(); }
    @Override public void setBlockData(BlockData data) { this.data = data.clone(); }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return block.getX(); }
    @Override public int getY() { return block.getY(); }
    @Override public int getZ() { return block.getZ(); }
    @Override public Location getLocation() { return block.getLocation(); }
    @Override public Chunk getChunk() { return block.getChunk(); }
    @Override public boolean update() { return update(false, true); }
    @Override public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != placedType && !force) return false;
        block.setBlockData(data, applyPhysics);
        writeTile();
        return true;
    }
    protected void writeTile() { }
    @Override public void setMetadata(String key, MetadataValue value) { block.setMetadata(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return block.getMetadata(key); }
    @Override public boolean hasMetadata(String key) { return block.hasMetadata(key); }
    @Override public void removeMetadata(String key, Plugin owner) { block.removeMetadata(key, owner); }

    /** A tile state: its persistent data and settings are a copy, written back by update(). */
    abstract static class Tile extends StandInBlockState implements org.bukkit.block.TileState {
        protected final StandInTile copy = new StandInTile();
        Tile(StandInBlock block) { super(block); copy.copyFrom(world.tile(block.getX(), block.getY(), block.getZ())); }
        @Override public PersistentDataContainer getPersistentDataContainer() { return copy.data; }
        @Override protected void writeTile() {
            if (block.getType() == data.getMaterial()) world.tile(block.getX(), block.getY(), block.getZ()).copyFrom(copy);
        }
    }

    static final class Spawner extends Tile implements CreatureSpawner {
        Spawner(StandInBlock block) { super(block); }
        @Override public void setSpawnedType(EntityType type) { copy.spawnedType = type; }
    }

    static final class Container extends Tile implements org.bukkit.block.Container {
        private static final Set<Material> TYPES = Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL, Material.SHULKER_BOX,
                Material.DISPENSER, Material.DROPPER, Material.HOPPER, Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER,
                Material.BREWING_STAND, Material.CRAFTER, Material.DECORATED_POT);
        static boolean holds(Material m) { return TYPES.contains(m); }

        Container(StandInBlock block) { super(block); }
        private static int size(Material m) {
            return switch (m) { case DISPENSER, DROPPER, CRAFTER -> 9; case HOPPER, BREWING_STAND -> 5; case FURNACE, BLAST_FURNACE, SMOKER -> 3; case DECORATED_POT -> 1; default -> 27; };
        }
        @Override public Inventory getInventory() {
            StandInTile live = world.tile(block.getX(), block.getY(), block.getZ());
            if (live.inventory == null) live.inventory = new StandInInventory(this, size(placedType), "Container");
            return live.inventory;
        }
        @Override public String getCustomName() { return copy.customName; }
        @Override public void setCustomName(String name) { copy.customName = name; }
    }
}
