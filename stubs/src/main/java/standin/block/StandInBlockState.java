// Stand-in implementation of org.bukkit.block.BlockState (a snapshot written back by update()), with spawner and container kinds.
package standin.block;

import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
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

    @Override public boolean update() { return update(false, true); }
    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != placedType && !force) return false;
        block.setBlockData(data, applyPhysics);
        writeTile();
        return true;
    }
    protected void writeTile() { }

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

    /**
     * Bukkit's states for these blocks implement Container and their own types (Chest, Barrel,
     * ...), but this one is only a TileState, so instanceof checks against those interfaces fail
     * and no inventory is exposed.
     */
    static final class Container extends Tile {
        private static final Set<Material> TYPES = Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL, Material.SHULKER_BOX,
                Material.DISPENSER, Material.DROPPER, Material.HOPPER, Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER,
                Material.BREWING_STAND, Material.CRAFTER, Material.DECORATED_POT);
        static boolean holds(Material m) { return TYPES.contains(m); }

        Container(StandInBlock block) { super(block); }
    }
}
