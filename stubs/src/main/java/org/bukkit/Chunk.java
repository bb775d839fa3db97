// Stand-in for the Bukkit API type org.bukkit.Chunk (called members only).
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    Block getBlock(int x, int y, int z);
    Entity[] getEntities();
    boolean addPluginChunkTicket(Plugin plugin);
    boolean removePluginChunkTicket(Plugin plugin);
}
