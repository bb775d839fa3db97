// Stand-in implementation of org.bukkit.Chunk: a 16x16 column of a StandInWorld with plugin tickets.
package standin.world;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class StandInChunk implements Chunk {
    private final StandInWorld world;
    private final int x, z;
    final Set<Plugin> tickets = new LinkedHashSet<>();

    StandInChunk(StandInWorld world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }
    @Override public Block getBlock(int bx, int y, int bz) {
        // Only x and z are range-checked; y is passed on unchecked, unlike Bukkit, whose chunk
        // also rejects a y outside the world's height.
        if ((bx & ~15) != 0 || (bz & ~15) != 0) throw new IllegalArgumentException("Chunk-relative coordinates out of range");
        return world.getBlockAt((x << 4) + bx, y, (z << 4) + bz);
    }
    @Override public Entity[] getEntities() {
        world.getChunkAt(x, z);
        List<Entity> in = world.entitiesIn(x, z);
        return in.toArray(new Entity[0]);
    }
    public boolean load() { world.getChunkAt(x, z); return true; }
    @Override public boolean addPluginChunkTicket(Plugin plugin) {
        if (plugin == null || !plugin.isEnabled()) throw new IllegalStateException("Plugin is not enabled");
        load();
        return tickets.add(plugin);
    }
    /**
     * A null plugin just gives false here, unlike Bukkit, which rejects a null plugin with an
     * exception.
     */
    @Override public boolean removePluginChunkTicket(Plugin plugin) { return tickets.remove(plugin); }
    @Override public String toString() { return "StandInChunk{" + world.getName() + "," + x + "," + z + "}"; }
}
