// Stand-in for the Bukkit API type org.bukkit.Chunk (called members only).
package org.bukkit;

import java.util.Collection;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public interface Chunk {
    int getX();
    int getZ();
    default long getChunkKey() { return (long) getX() & 0xffffffffL | ((long) getZ() & 0xffffffffL) << 32; }
    World getWorld();
    Block getBlock(int x, int y, int z);
    Entity[] getEntities();
    boolean isLoaded();
    boolean load();
    boolean unload();
    boolean isForceLoaded();
    void setForceLoaded(boolean forced);
    boolean addPluginChunkTicket(Plugin plugin);
    boolean removePluginChunkTicket(Plugin plugin);
    Collection<Plugin> getPluginChunkTickets();
}
