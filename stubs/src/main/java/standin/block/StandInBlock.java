// Stand-in implementation of org.bukkit.block.Block: a position in a StandInWorld (equal by world and coordinates).
package standin.block;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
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
    @Override public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    @Override public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    @Override public void setType(Material type) { setType(type, true); }
    @Override public void setType(Material type, boolean applyPhysics) { world.setDataAt(x, y, z, StandInBlockData.of(type)); }
    @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    @Override public void setBlockData(BlockData data) { setBlockData(data, true); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) {
        if (data == null) throw new IllegalArgumentException("BlockData cannot be null");
        world.setDataAt(x, y, z, data);
    }
    @Override public BlockState getState() {
        Material type = getType();
        if (type == Material.SPAWNER) return new StandInBlockState.Spawner(this);
        if (StandInBlockState.Container.holds(type)) return new StandInBlockState.Container(this);
        return new StandInBlockState(this);
    }
    @Override public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face, 1); }
    @Override public Block getRelative(BlockFace face, int d) { return getRelative(face.getModX() * d, face.getModY() * d, face.getModZ() * d); }
    @Override public boolean isEmpty() { return getType().isAir(); }
    @Override public boolean isLiquid() { Material m = getType(); return m == Material.WATER || m == Material.LAVA || m == Material.BUBBLE_COLUMN; }
    @Override public boolean isPassable() { return !getType().isSolid(); }
    @Override public boolean isSolid() { return getType().isSolid(); }

    private String metaKey(String key) { return x + ":" + y + ":" + z + ":" + key; }
    @Override public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = world.blockMetadata().computeIfAbsent(metaKey(key), k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }
    @Override public List<MetadataValue> getMetadata(String key) { return List.copyOf(world.blockMetadata().getOrDefault(metaKey(key), List.of())); }
    @Override public boolean hasMetadata(String key) { return !world.blockMetadata().getOrDefault(metaKey(key), List.of()).isEmpty(); }
    @Override public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = world.blockMetadata().get(metaKey(key));
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owner);
    }

    @Override public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((y * 31 + x) * 31 + z) * 31 + world.hashCode(); }
    @Override public String toString() { return "StandInBlock{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}"; }
}
