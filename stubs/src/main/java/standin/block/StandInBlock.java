// Stand-in implementation of org.bukkit.block.Block: a position in a StandInWorld (equal by world and coordinates).
package standin.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import standin.world.StandInWorld;

public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    public StandInBlock(StandInWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    @Override public void setType(Material type) { setType(type, true); }
    /**
     * Unlike Bukkit, where passing false for applyPhysics stops neighbouring blocks from updating,
     * this stub ignores the flag and just stores fresh default data for the material.
     */
    public void setType(Material type, boolean applyPhysics) { world.setDataAt(x, y, z, StandInBlockData.of(type)); }
    @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    @Override public void setBlockData(BlockData data) { setBlockData(data, true); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) {
        if (data == null) throw new IllegalArgumentException("BlockData cannot be null");
        world.setDataAt(x, y, z, data);
    }
    /**
     * Only spawners and the listed container materials get a tile state here; other tile-entity
     * blocks, such as signs, get a plain state, whereas Bukkit returns the matching specific
     * BlockState subtype.
     */
    @Override public BlockState getState() {
        Material type = getType();
        if (type == Material.SPAWNER) return new StandInBlockState.Spawner(this);
        if (StandInBlockState.Container.holds(type)) return new StandInBlockState.Container(this);
        return new StandInBlockState(this);
    }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face, 1); }
    public Block getRelative(BlockFace face, int d) { return getRelative(face.getModX() * d, face.getModY() * d, face.getModZ() * d); }
    @Override public boolean isLiquid() { Material m = getType(); return m == Material.WATER || m == Material.LAVA || m == Material.BUBBLE_COLUMN; }
    /**
     * Bukkit reports passability from the block's collision shape, while this stub uses
     * Material.isSolid, so the two can disagree for some blocks.
     */
    @Override public boolean isPassable() { return !getType().isSolid(); }

    @Override public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((y * 31 + x) * 31 + z) * 31 + world.hashCode(); }
    @Override public String toString() { return "StandInBlock{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}"; }
}
